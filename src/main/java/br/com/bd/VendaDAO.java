/*
 * Records sales in the venda table, combining Venda values with Global and Localization state read
 * at the moment of saving. It hands cursors to callers, both as plain rows and, through
 * cursorVendasSincronizar, reshaped with joined and replaced values. atualizarColunaVenda changes
 * one field of one row after checking that the column exists. Unlike the other methods, it passes
 * errors to Global.chamarHandler instead of rethrowing them.
 */
package br.com.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.cyvevan.Localization;
import br.com.cyvevan.Venda;
import br.com.calnovan.Global;

public class VendaDAO
{
	private SQLiteDatabase db;
	private DbHelper dbHelper;
	private Context context;
	/**
	 * This list leaves out obs, which only cursorVendasSincronizar returns.
	 */
	private String colunas[] = new String[] {"_id", "pdv", "matricula", "produto", "plano", "ddd", "ntc", "imei", "recarga", "data_hora", "ativado", "latitude", "longitude", "ntcpro"};

	public VendaDAO(Context context)
	{
		dbHelper = new DbHelper(context);
		this.context = context;
		open();
	}

	public VendaDAO()
	{
		
	}

	public void open() throws SQLException
	{
		db = dbHelper.getWritableDatabase();
	}

	public void close()
	{
		dbHelper.close();
	}
	
	public void salvarVenda(Venda venda)throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			ContentValues ctv = new ContentValues();
			// pdv, matricula, ddd and ntcpro come from Global, so they reflect the configuration
			// that ConfiguracaoDAO last loaded or saved.
			ctv.put("pdv", Global.pdv);
			ctv.put("matricula", Global.matricula);
			ctv.put("produto", venda.getProduto());
			ctv.put("plano", venda.getPlano());
			ctv.put("ddd", Global.ddd);
			ctv.put("ntc", venda.getNTC());
			ctv.put("imei", Global.imei);
			ctv.put("recarga", venda.getRecarga());
			ctv.put("data_hora", venda.getDataHora());
			ctv.put("ativado", venda.getAtivado());
			// The location saved is whatever Localization holds when this call runs.
			ctv.put("latitude", Localization.lat);
			ctv.put("longitude", Localization.lon);
			ctv.put("ntcpro", Global.ntc);
			db.insert("venda", "_id", ctv);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void deletarVenda(int id)throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			// The delete matches on the primary key, so at most one row is removed.
			db.delete("venda", "_id="+id, null);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public Cursor cursorVendasSincronizar()throws Exception
	{
		//pdv, matricula, ddd, ntc, data_hora, produto, plano, recarga
		try
		{
			Global.montarCaminhoErro();

			// ddd_ntc joins the two fields, for example "11" and "912345678" give "11912345678".
			// Every "&nbsp;" in data_hora becomes a space. produto is swapped for its description,
			// or NULL when no produto row has that id.
			String colunas[] = new String[] {"_id", "pdv", "matricula", "ddd || ntc as ddd_ntc", "replace(data_hora, '&nbsp;', ' ') as data_hora", "(SELECT descricao FROM produto WHERE id = produto) AS produto", "plano", "ddd", "ntc", "imei", "recarga", "ativado", "latitude", "longitude", "ntcpro", "obs"};
			
			// The caller owns the returned cursor and must close it.
			return db.query("venda", colunas, null, null, null, null, null);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public Cursor cursorVendas()throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			return db.query("venda", colunas, null, null, null, null, null);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void atualizarColunaVenda(String coluna, String valor, boolean isString, int id)throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			if(!colunaExiste("venda", coluna))
			{
				throw new IllegalArgumentException("Coluna inexistente: "+coluna);
			}

			if(isString)
			{
				// text values are bound rather than concatenated
				db.execSQL("UPDATE venda SET "+coluna+" = ? WHERE _id = "+id, new Object[] {valor});
			}
			else
			{
				// The value goes through valorNumerico, for example "10" becomes Long 10, and the
				// WHERE on _id limits the change to one row, or none if the id is unknown.
				db.execSQL("UPDATE venda SET "+coluna+" = ? WHERE _id = "+id, new Object[] {valorNumerico(valor)});
			}
		}
		catch(Exception ex)
		{
			// The caller gets no exception, so a failed update cannot be detected from the return.
			Global.chamarHandler(context, 1, ex.getMessage());
		}
	
	}

	private boolean colunaExiste(String tabela, String coluna)
	{
		Cursor c = db.rawQuery("PRAGMA table_info(" + tabela + ")", null);
		try
		{
			while(c.moveToNext())
			{
				// The match ignores case, so "PDV" finds the pdv column.
				if(c.getString(c.getColumnIndex("name")).equalsIgnoreCase(coluna))
				{
					return true;
				}
			}
		}
		finally
		{
			c.close();
		}
		return false;
	}

	private static Object valorNumerico(String valor)
	{
		if(valor == null || valor.trim().equalsIgnoreCase("null"))
		{
			return null;
		}
		try
		{
			// Long is tried first, then Double, and text that parses as neither is bound
			// unchanged.
			return Long.valueOf(valor.trim());
		}
		catch(NumberFormatException e)
		{
		}
		try
		{
			return Double.valueOf(valor.trim());
		}
		catch(NumberFormatException e)
		{
		}
		return valor;
	}
}
