/*
 * Stand-in for the company server (a stub, not the real one). It serves the pages the app calls
 * with HTTP GET, http://<host>:<port><path>/aplicativo/<page>.asp, and replies "code+text", a code
 * above 220 meaning success. It knows the promoters, products and plans of stubs/dados.txt, records
 * the sales it accepts and the users' data in memory, and builds the summary and the IW texts from
 * those sales.
 *
 * Start: java stubs/ServidorStub.java <port> [path, default /pdvflex] [data file, default stubs/dados.txt]
 * Listens on 127.0.0.1 only.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.MonthDay;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class ServidorStub {

	static final int OK = 221, RECUSADO = 220;

	static final Map<String, String> pdvDoPromotor = new HashMap<>();
	static final List<String[]> produtos = new ArrayList<>(); // descricao, meta
	static final List<String[]> planos = new ArrayList<>(); // id, idProduto, descricao
	static final List<Map<String, String>> vendas = new ArrayList<>();
	static final Map<String, String> dadosUsuario = new HashMap<>();

	public static void main(String[] args) throws IOException {
		int porta = Integer.parseInt(args[0]);
		String caminho = args.length > 1 ? args[1] : "/pdvflex";
		for (String linha : Files.readAllLines(Paths.get(args.length > 2 ? args[2] : "stubs/dados.txt"))) {
			String[] campos = linha.split(";");
			if (campos[0].equals("promotor")) {
				pdvDoPromotor.put(campos[1], campos[2]);
			} else if (campos[0].equals("produto")) {
				produtos.add(new String[] { campos[1], campos[2] });
			} else if (campos[0].equals("plano")) {
				planos.add(new String[] { campos[1], campos[2], campos[3] });
			}
		}
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext(caminho + "/aplicativo/", ServidorStub::atender);
		servidor.start();
		System.out.println("ServidorStub em http://127.0.0.1:" + porta + caminho + "/aplicativo/");
	}

	static void atender(HttpExchange troca) throws IOException {
		String resposta;
		try {
			Map<String, String> p = parametros(troca.getRequestURI().getRawQuery());
			String pagina = troca.getRequestURI().getPath().replaceAll(".*/", "");
			synchronized (ServidorStub.class) {
				resposta = !pdvDoPromotor.containsKey(p.get("matricula"))
						? RECUSADO + "+Matrícula " + p.get("matricula") + " não cadastrada!"
						: pagina.equals("appconfiguracao.asp") ? configuracao(p)
						: pagina.equals("appvenda.asp") ? venda(p)
						: pagina.equals("appresumovenda.asp") ? resumo(p)
						: pagina.equals("appimportariw.asp") ? importarIW(p)
						: pagina.equals("appdadosusuario.asp") ? dadosUsuario(p)
						: null;
			}
		} catch (RuntimeException ex) {
			resposta = RECUSADO + "+Requisição inválida: " + ex.getMessage();
		}
		byte[] corpo = (resposta == null ? "Página não encontrada" : resposta).getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		troca.sendResponseHeaders(resposta == null ? 404 : 200, corpo.length);
		try (OutputStream out = troca.getResponseBody()) {
			out.write(corpo);
		}
	}

	static Map<String, String> parametros(String query) {
		Map<String, String> p = new HashMap<>();
		for (String par : (query == null ? "" : query).split("&")) {
			int igual = par.indexOf('=');
			if (igual > 0) {
				p.put(par.substring(0, igual), URLDecoder.decode(par.substring(igual + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	static String configuracao(Map<String, String> p) {
		if (!pdvDoPromotor.get(p.get("matricula")).equals(p.get("pdv"))) {
			return RECUSADO + "+O PDV " + p.get("pdv") + " não é o da matrícula " + p.get("matricula") + "!";
		}
		StringJoiner listaProdutos = new StringJoiner("*"), listaPlanos = new StringJoiner("*");
		for (int i = 0; i < produtos.size(); i++) {
			listaProdutos.add((i + 1) + "+" + produtos.get(i)[0]);
		}
		for (String[] plano : planos) {
			listaPlanos.add(String.join("+", plano));
		}
		return OK + "+Configuração realizada com SUCESSO!|" + listaProdutos + "|" + listaPlanos;
	}

	static String venda(Map<String, String> p) {
		String ntc = p.get("ddd") + p.get("gsm");
		int produto = Integer.parseInt(p.get("produto"));
		if (!p.get("pdv").matches("[0-9]+")) {
			return RECUSADO + "+PDV " + p.get("pdv") + " inválido!";
		}
		if (produto < 1 || produto > produtos.size()) {
			return RECUSADO + "+Produto " + produto + " inexistente!";
		}
		if (!planos.stream().anyMatch(pl -> pl[0].equals(p.get("plano")) && pl[1].equals(produto + ""))) {
			return RECUSADO + "+O plano " + p.get("plano") + " não é do produto " + produto + "!";
		}
		if (vendas.stream().anyMatch(v -> (v.get("ddd") + v.get("gsm")).equals(ntc))) {
			return RECUSADO + "+O NTC " + ntc + " já tem venda registrada!";
		}
		vendas.add(p);
		return OK + "+Venda do NTC " + ntc + " registrada com SUCESSO!";
	}

	/** Sales of the promoter in the year and month asked, whose datahora starts "yyyy-MM-dd". */
	static List<Map<String, String>> vendasDoMes(Map<String, String> p) {
		String mes = String.format("%s-%02d", p.get("ano"), Integer.parseInt(p.get("mes")));
		List<Map<String, String>> lista = new ArrayList<>();
		for (Map<String, String> v : vendas) {
			if (v.get("matricula").equals(p.get("matricula")) && v.get("datahora").startsWith(mes)) {
				lista.add(v);
			}
		}
		return lista;
	}

	static String resumo(Map<String, String> p) {
		Map<String, Integer> realizado = new LinkedHashMap<>();
		for (Map<String, String> v : vendasDoMes(p)) {
			realizado.merge(v.get("produto"), 1, Integer::sum);
		}
		if (realizado.isEmpty()) {
			return RECUSADO + "+Nenhuma venda em " + p.get("mes") + "/" + p.get("ano") + "!";
		}
		StringJoiner linhas = new StringJoiner("*");
		for (int i = 0; i < produtos.size(); i++) {
			linhas.add(produtos.get(i)[0] + "+" + produtos.get(i)[1] + "+" + realizado.getOrDefault((i + 1) + "", 0));
		}
		return OK + "+" + linhas;
	}

	static String importarIW(Map<String, String> p) {
		StringJoiner textos = new StringJoiner("*");
		for (Map<String, String> v : vendasDoMes(p)) {
			textos.add("IW " + v.get("pdv") + " " + v.get("ddd") + v.get("gsm") + " " + v.get("produto") + " "
					+ v.get("plano") + " " + v.get("recarga") + " " + v.get("ativado"));
		}
		if (textos.length() == 0) {
			return RECUSADO + "+Nenhuma venda em " + p.get("mes") + "/" + p.get("ano") + " para gerar IW!";
		}
		return OK + "+" + textos;
	}

	static String dadosUsuario(Map<String, String> p) {
		MonthDay aniversario = MonthDay.of(Integer.parseInt(p.get("mes")), Integer.parseInt(p.get("dia")));
		dadosUsuario.put(p.get("matricula"), p.get("email") + ";" + aniversario);
		return OK + "+Dados de " + p.get("email") + " atualizados com SUCESSO!";
	}
}
