package br.com.cyvevan;

/**
 * Year and month (1 to 12) of the sales summary.
 */
public class Resumo 
{
	//atributos
	private String ano;
	private int mes;

	//get & set
	public String getAno() {
		return ano;
	}
	public void setAno(String ano) {
		this.ano = ano;
	}
	public int getMes() {
		return mes;
	}
	public void setMes(int mes) {
		this.mes = mes;
	}
}
