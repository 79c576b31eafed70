/*
 * Saves, deletes and lists free-text entries in the iw table, using a database that the Context
 * constructor opens at once. Callers own the cursor that cursorIW returns and must close it.
 */
package br.com.bd;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import br.com.calnovan.Global;

public class IWDAO
{
	private SQLiteDatabase db;
	private DbHelper dbHelper;
	private Context context;
	private String colunas[] = new String[] {"_id", "texto"};

	public IWDAO()
	{
	}

	public IWDAO(Context context)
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
		dbHelper.close();
	}
	
	public void salvarIW(String texto) throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			
			ContentValues ctv = new ContentValues();
			ctv.put("texto", texto);
			// Passing "_id" as the null-column hack lets the insert succeed even if texto is null.
			db.insert("iw", "_id", ctv);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public void deletarIW(int id) throws Exception
	{
		try
		{
			Global.montarCaminhoErro();
			// _id is the primary key, so at most one row is deleted, and an unknown id deletes
			// none.
			db.delete("iw", "_id="+id, null);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
	
	public Cursor cursorIW() throws Exception
	{
		try
		{
			Global.montarCaminhoErro();

			return db.query("iw", colunas, null, null, null, null, null);
		}
		catch(Exception ex)
		{
			throw ex;
		}
	}
}
