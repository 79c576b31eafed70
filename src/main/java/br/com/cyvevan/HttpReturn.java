package br.com.cyvevan;

/**
 * Reply of the company server, "code+text" split by HttpManager.sendHttpGet.
 */
public class HttpReturn 
{
	//atributos
	private int codigoResposta;
	private String textoResposta;

	//get & set
	public int getCodigoResposta() {
		return codigoResposta;
	}
	public void setCodigoResposta(int codigoResposta) {
		this.codigoResposta = codigoResposta;
	}
	public String getTextoResposta() {
		return textoResposta;
	}
	public void setTextoResposta(String textoResposta) {
		this.textoResposta = textoResposta;
	}
}
