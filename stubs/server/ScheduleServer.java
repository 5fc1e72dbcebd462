// Stand-in for the schedule page that ScheduleActivity reads, whose server cannot be had here.
// It answers GET /omg_official/schedule.php?year=YYYY&month=MM with that month's calendar, built
// from a tab-separated file of events (date YYYY-MM-DD, type, time, content), read anew on each
// request. Start: java stubs/server/ScheduleServer.java PORT [data file]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.YearMonth;
import java.util.List;

public class ScheduleServer
{
	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]), Paths.get(args.length > 1 ? args[1] : "stubs/server/schedule.tsv"));
	}
	
	public static HttpServer start(int port, final Path data) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/omg_official/schedule.php", new HttpHandler()
		{
			@Override
			public void handle(HttpExchange exchange) throws IOException
			{
				// The query is year=YYYY&month=MM, in that order.
				String[] query = exchange.getRequestURI().getQuery().split("[=&]");
				YearMonth month = YearMonth.of(Integer.parseInt(query[1]), Integer.parseInt(query[3]));
				byte[] page = page(month, Files.readAllLines(data, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
				
				exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
				exchange.sendResponseHeaders(200, page.length);
				exchange.getResponseBody().write(page);
				exchange.close();
			}
		});
		server.start();
		return server;
	}
	
	/**
	 * One td per calendar cell, seven a week from Sunday, with blank cells before the 1st and after
	 * the last day. A cell holds its day number (none when blank) in a span and one img per event
	 * in a div.
	 */
	static String page(YearMonth month, List<String> events)
	{
		StringBuilder html = new StringBuilder("<html><body><table><thead><tr><th><span>");
		html.append(String.format("%d.%02d", month.getYear(), month.getMonthValue()));
		html.append("</span></th></tr></thead><tbody><tr>");
		
		int blank = month.atDay(1).getDayOfWeek().getValue() % 7;
		int cells = (blank + month.lengthOfMonth() + 6) / 7 * 7;
		for (int cell = 0; cell < cells; cell++)
		{
			if (cell > 0 && cell % 7 == 0) html.append("</tr><tr>");
			int day = cell - blank + 1;
			boolean inMonth = day >= 1 && day <= month.lengthOfMonth();
			html.append("<td><span>").append(inMonth ? Integer.toString(day) : "").append("</span><div>");
			for (String line : events)
			{
				String[] event = line.split("\t", -1);
				if (!inMonth || event.length < 4 || !event[0].equals(month.atDay(day).toString())) continue;
				
				String legend = event[2].isEmpty() ? event[3] : event[3] + "<br />" + event[2];
				html.append("<img src=\"/omg_official/img/schedule/icon_").append(event[1].toLowerCase()).append(".gif\"");
				html.append(" data-legend=\"").append(legend.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")).append("\">");
			}
			html.append("</div></td>");
		}
		return html.append("</tr></tbody></table></body></html>").toString();
	}
}
