/*
 * Keeps one configuration row and the product and plan lookup tables in the SQLite database that
 * DbHelper opens, and copies configuration values into static fields on Global. The Context
 * constructor opens a writable database at once. salvarSenha inserts a row with blank fields and
 * reloads it through carregarConfig. salvarConfig writes the fields to both the table and Global.
 * Every public method first calls Global.montarCaminhoErro and rethrows any exception unchanged.
 */
package br.com.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.cyvevan.Configuracao;
import br.com.calnovan.Global;

public class ConfiguracaoDAO
{
	private SQLiteDatabase db;
	private DbHelper dbHelper;
	private Context context;
	
	/**
	 * carregarConfig reads values by column name, so the order of this list does not matter.
	 */
	private String colunas[] = new String[] {"la", "ddd", "pdv", "matricula", "servidor", "ntc", "senha"};
	private String colunasProduto[] = new String[] {"id", "descricao"};
	private String colunasPlano[] = new String[] {"id", "id_produto", "descricao"};

	public ConfiguracaoDAO()
	{
	}

	/**
	 * The no-argument constructor leaves dbHelper and db null, so only this constructor gives a
	 * usable instance.
	 */
	public ConfiguracaoDAO(Context context)
	{
		dbHelper = new DbHelper(context);
		this.context = context;
		open();
	}

	public void open() throws SQLException
	{
		db = dbHelper.getWritableDatabase();
	}

	public void close()
	{
		// Closing the helper closes the database it handed out, so db must be reopened with open
		// before further use.
		dbHelper.close();
	}
	
	public void salvarSenha(String senha)throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			ContentValues ctv = new ContentValues();
			// Fields are blank strings rather than NULL, so carregarConfig's check on la leaves
			// flagConfig unset until salvarConfig fills la in.
			ctv.put("la", "");
			ctv.put("ddd", "");
			ctv.put("pdv", "");
			ctv.put("matricula", "");
			ctv.put("servidor", "");
			ctv.put("ntc", "");
			ctv.put("senha", senha);
			// Each call inserts another row, and carregarConfig reads only the first row the query
			// returns.
			db.insert("configuracao", null, ctv);
			
			// Reloads so Global.senha and the other fields match what was just stored.
			carregarConfig();
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void salvarConfig(Configuracao conf)throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			// There is no WHERE clause, so every row is updated, and senha keeps its value.
			String sql = "UPDATE configuracao  SET la=?, ddd = ?, pdv=?, matricula=?, servidor=?, ntc=?";
			// Global is assigned before the UPDATE runs, so if execSQL throws, Global holds values
			// that were not stored.
			Global.la = conf.getLA();
			Global.ddd = conf.getDdd();
			Global.pdv = conf.getPdv();
			Global.matricula = conf.getMatricula();
			Global.servidor = conf.getServidor();
			Global.ntc = conf.getNTC();
			
			db.execSQL(sql, new Object[] {conf.getLA(), conf.getDdd(), conf.getPdv(), conf.getMatricula(), conf.getServidor(), conf.getNTC()});
			
			// Reached only when the UPDATE did not throw.
			Global.flagConfig = true;
			
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void carregarConfig()throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			Cursor c = db.query("configuracao", colunas, null, null, null, null, null);
			
			// On an empty table, Global and flagConfig keep whatever values they had.
			if(c.getCount() != 0)
			{
				c.moveToFirst();
				Global.la = c.getString(c.getColumnIndex("la"));
				Global.ddd = c.getString(c.getColumnIndex("ddd"));
				Global.pdv = c.getString(c.getColumnIndex("pdv"));
				Global.matricula = c.getString(c.getColumnIndex("matricula"));
				Global.servidor = c.getString(c.getColumnIndex("servidor"));
				Global.senha = c.getString(c.getColumnIndex("senha"));
				Global.ntc = c.getString(c.getColumnIndex("ntc"));
				
				// flagConfig is only ever set here, never cleared, so a blank la leaves an earlier
				// true in place.
				if(!Global.la.equals(""))
				{
					Global.flagConfig = true;
				}
			}
			c.close();
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void salvarProduto(int id, String descricao)throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			ContentValues ctv = new ContentValues();
			ctv.put("id", id);
			ctv.put("descricao", descricao);
			// produto has no key, so saving the same id twice stores two rows.
			db.insert("produto", null, ctv);
			
		}
		catch(Exception ex)
		{
			throw ex;
		}		
	}
	
	public void deletarProduto()throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			// A null where clause deletes every row in produto.
			db.delete("produto", null, null);
			
		}
		catch(Exception ex)
		{
			throw ex;
		}		
	}
	
	public void salvarPlano(int id, int idProduto, String descricao)throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			ContentValues ctv = new ContentValues();
			ctv.put("id", id);
			ctv.put("id_produto", idProduto);
			ctv.put("descricao", descricao);
			db.insert("plano", null, ctv);
			
		}
		catch(Exception ex)
		{
			throw ex;
		}		
	}
	
	public void deletarPlano()throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			db.delete("plano", null, null);
			
		}
		catch(Exception ex)
		{
			throw ex;
		}		
	}
	
	public Cursor carregarProduto()throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			// The caller owns the returned cursor and must close it.
			return db.query("produto", colunasProduto, null, null, null, null, null);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public Cursor carregarPlano(int idProduto)throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			// idProduto is an int, so the concatenated filter can only hold a number.
			return db.query("plano", colunasPlano, "id_produto = "+idProduto, null, null, null, null);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void atualizarColunaConfig(String coluna, String valor, boolean isString)throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			// A column name cannot be a bound parameter, so it is checked against the table's real
			// columns before it is concatenated into the SQL.
			if(!colunaExiste("configuracao", coluna))
			{
				throw new IllegalArgumentException("Coluna inexistente: "+coluna);
			}

			if(isString)
			{
				// text values are bound rather than concatenated
				db.execSQL("UPDATE configuracao SET "+coluna+" = ?", new Object[] {valor});
			}
			else
			{
				// valorNumerico converts the text before binding: "42" becomes Long 42, "3.5"
				// becomes Double 3.5, "null" becomes SQL NULL, and "abc" stays the text "abc".
				db.execSQL("UPDATE configuracao SET "+coluna+" = ?", new Object[] {valorNumerico(valor)});
			}
		}
		catch(Exception ex)
		{
			throw ex;
		}
	
	}

	private boolean colunaExiste(String tabela, String coluna)
	{
		Cursor c = db.rawQuery("PRAGMA table_info(" + tabela + ")", null);
		try
		{
			while(c.moveToNext())
			{
				if(c.getString(c.getColumnIndex("name")).equalsIgnoreCase(coluna))
				{
					return true;
				}
			}
		}
		finally
		{
			// The finally block closes the cursor on the early return as well.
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
			// Long is tried before Double so that whole numbers stay integers, for example " 7 "
			// becomes 7L.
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
