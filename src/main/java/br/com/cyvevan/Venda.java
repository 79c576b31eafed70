/*
 * Holds one sale record as ten public String fields, each also reachable through a getter and
 * setter, so flags such as isSync and ativado and the dataHora timestamp are carried as text
 * rather than as typed values.
 */
package br.com.cyvevan;

public class Venda 
{
	/**
	 * No field has an initial value, so each reads as null until set, unlike Configuracao, whose
	 * fields start empty.
	 */
	public String ativado , dataHora , ddd , id , isSync , ntc , pdv ,plano , produto , recarga;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getProduto() {
		return produto;
	}
	public void setProduto(String produto) {
		this.produto = produto;
	}
	public String getPlano() {
		return plano;
	}
	public void setPlano(String plano) {
		this.plano = plano;
	}
	public String getDdd() {
		return ddd;
	}
	public void setDdd(String ddd) {
		this.ddd = ddd;
	}
	public String getNTC() {
		return ntc;
	}
	public void setNTC(String ntc) {
		this.ntc = ntc;
	}
	public String getPdv() {
		return pdv;
	}
	public void setPdv(String pdv) {
		this.pdv = pdv;
	}
	public String getRecarga() {
		return recarga;
	}
	public void setRecarga(String recarga) {
		this.recarga = recarga;
	}
	public String getDataHora() {
		return dataHora;
	}
	public void setDataHora(String dataHora) {
		this.dataHora = dataHora;
	}
	public String getAtivado() {
		return ativado;
	}
	public void setAtivado(String ativado) {
		this.ativado = ativado;
	}
	public String getIsSync() {
		return isSync;
	}
	public void setIsSync(String isSync) {
		this.isSync = isSync;
	}
}
