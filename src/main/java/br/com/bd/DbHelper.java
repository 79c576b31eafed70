/*
 * Opens or creates the SQLite file named by DB_NOME at the schema version held in Global.versao.
 * SQLiteOpenHelper calls onCreate when the file is new and onUpgrade when the stored version is
 * lower than DB_VERSAO. Both callbacks report the outcome through Global helpers, using the stored
 * context, and do not throw.
 */
package br.com.bd;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import br.com.calnovan.Global;

public class DbHelper extends SQLiteOpenHelper
{
	private static final String DB_NOME = "mivezo.db";
	/**
	 * Raising Global.versao makes the next getWritableDatabase call on an existing install run
	 * onUpgrade.
	 */
	private static final int DB_VERSAO = Global.versao;
	
	// SCRIPTS
	private static final String CREATE_CONFIGURACAO = "CREATE TABLE IF NOT EXISTS configuracao (la TEXT(10),ddd TEXT(3),pdv TEXT(20),matricula TEXT(20),servidor TEXT(50),ntc TEXT(10),senha TEXT(30));";
	/**
	 * Every CREATE statement uses IF NOT EXISTS, so criarTabelas can run on a database that
	 * already holds some of these tables.
	 */
	private static final String CREATE_VENDA = "CREATE TABLE IF NOT EXISTS venda (_id INTEGER PRIMARY KEY AUTOINCREMENT, pdv TEXT(20),matricula TEXT(20),produto TEXT(1),plano TEXT(3),ddd TEXT(3),ntc TEXT(9),imei TEXT(20),recarga TEXT(3),data_hora TEXT(30),latitude TEXT(50),longitude TEXT(50),ativado TEXT(2),ntcpro TEXT(9),obs TEXT);";
	private static final String CREATE_IW = "CREATE TABLE IF NOT EXISTS iw (_id INTEGER PRIMARY KEY AUTOINCREMENT, texto TEXT)";
	private static final String CREATE_PRODUTO = "CREATE TABLE IF NOT EXISTS produto (id INTEGER, descricao TEXT)";
	private static final String CREATE_PLANO = "CREATE TABLE IF NOT EXISTS plano (id INTEGER, id_produto INTEGER, descricao TEXT)";
	
	private Context context;

	public DbHelper(Context c)
	{
		super(c, DB_NOME, null, DB_VERSAO);
		
		this.context = c;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		criarTabelas(db);
	}
	
	public void criarTabelas(SQLiteDatabase db)
	{
		try
		{
			Global.montarCaminhoErro();
			
			db.execSQL(CREATE_CONFIGURACAO);
			db.execSQL(CREATE_VENDA);
			db.execSQL(CREATE_IW);
			db.execSQL(CREATE_PRODUTO);
			db.execSQL(CREATE_PLANO);
			
			Global.mensagemOK(context, "AVISO", "Office Vendas "+Global.nomeVersao+" ativado com sucesso!");
		}
		catch(Exception ex)
		{
			// The exception does not propagate, so the open that triggered onCreate still returns
			// a database.
			Global.chamarHandler(context, 1, ex.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		try
		{
			Global.montarCaminhoErro();

			// Steps through each version after oldVersion up to newVersion, for example visiting 4
			// and then 5 when going from 3 to 5.
			for (int versaoAtualizando = oldVersion + 1; versaoAtualizando <= newVersion; versaoAtualizando++)
			{
			}
			
			Global.mensagemOK(context, "AVISO", "Office Vendas "+Global.nomeVersao+" ativado com sucesso!");
		}
		catch(Exception ex)
		{
			Global.chamarHandler(context, 1, ex.getMessage());
		}
	}
}
