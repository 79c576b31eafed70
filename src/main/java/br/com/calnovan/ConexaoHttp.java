package br.com.calnovan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET to the company server.
 */
public class ConexaoHttp {

	private static final int TIMEOUT = 15000;

	/**
	 * Returns the reply body, or "#" when the server can't be reached, which HttpManager.sendHttpGet
	 * reads as a connection failure.
	 */
	public static String executaHttpGet(String url) {

		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);

			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int lidos;
			while ((lidos = in.read(buffer)) != -1) {
				out.write(buffer, 0, lidos);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException ex) {
			return "#";
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
	}
}
