/*
 * Carries one settings record as six String fields with plain getters and setters; ConfiguracaoAct
 * fills one from its form and hands it to ConfiguracaoCTRL.executarRunnable.
 */
package br.com.cyvevan;

/**
 * Every field starts as an empty string, so a getter returns "" rather than null until its setter
 * runs.
 */
public class Configuracao 
{
	//atributos
	private String servidor = "" , la = "" , matricula = "" , pdv = "" , ddd = "" , ntc = "";

	//get & set
	public String getServidor() {
		return servidor;
	}
	public void setServidor(String servidor) {
		this.servidor = servidor;
	}
	public String getMatricula() {
		return matricula;
	}
	public void setMatricula(String matricula) {
		this.matricula = matricula;
	}
	public String getNTC() {
		return ntc;
	}
	public void setNTC(String ntc) {
		this.ntc = ntc;
	}
	public String getDdd() {
		return ddd;
	}
	public void setDdd(String ddd) {
		this.ddd = ddd;
	}
	public String getLA() {
		return la;
	}
	public void setLA(String la) {
		this.la = la;
	}
	public String getPdv() {
		return pdv;
	}
	public void setPdv(String pdv) {
		this.pdv = pdv;
	}	
}
