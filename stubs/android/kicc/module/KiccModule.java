// Stand-in for the KICC VAN payment module (kicc.module.KiccModule), written from this app's calls. It answers
// every request itself and never dials the host and port it is given. Replies are EUC-KR text, "|"-separated:
// field 0 the code ("0" ok), field 1 the ";"-separated items "Rnn=value" (or a message), field 2 a message.
// Shop info (dir/SHOPINFO) and the last transaction number (dir/TRNO) are files under the directory given.
// An approval (S02=D1) or a cancel (other S02, naming the approval in S14) needs the shop info; it passes when
// the track-2 card number (S09) passes the Luhn check and the amount (S12) is above 0, else it is refused with a
// message (R06 code, R18 "D", R19 message). Approval number and date come from the request and the clock.
package kicc.module;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import vanstandin.VanRules;

public class KiccModule {
	private static final Charset KR = Charset.forName("EUC-KR");

	private static byte[] reply(String s) {
		return s.getBytes(KR);
	}

	private static String read(String dir, String name) {
		try {
			return new String(Files.readAllBytes(new File(dir, name).toPath()), KR);
		} catch (IOException e) {
			return null;
		}
	}

	private static boolean write(String dir, String name, String s) {
		try {
			new File(dir).mkdirs();
			Files.write(new File(dir, name).toPath(), s.getBytes(KR));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** "0|R01=<business no>;R02=<terminal>;R03=<phone>|" once downloaded, else "1||가맹점정보 없음". */
	public static byte[] KiccGetShopInfo(String kind, String dir) {
		String s = read(dir, "SHOPINFO");
		return reply(s == null ? "1||가맹점정보 없음" : "0|" + s + "|");
	}

	/** Keeps the shop (10-digit business number, terminal id, phone) in dir/SHOPINFO: "0|<info>|" or "1|<message>". */
	public static byte[] KiccDownShopInfo(String bizNo, String areaCode, String terminal, String kind, String phone,
			String host, int port, String dir) {
		String biz = bizNo == null ? "" : bizNo.replaceAll("\\D", "");
		if (biz.length() != 10)
			return reply("1|사업자번호 오류");
		if (terminal == null || terminal.trim().isEmpty())
			return reply("1|단말기번호 오류");
		String info = "R01=" + biz + ";R02=" + terminal.trim() + ";R03=" + phone;
		return reply(write(dir, "SHOPINFO", info) ? "0|" + info + "|" : "1|가맹점정보 저장 실패");
	}

	/** "0|<last transaction number>|", or "1||거래번호 없음" before the first approval. */
	public static byte[] KiccGetTRNO(String kind, String dir) {
		String s = read(dir, "TRNO");
		return reply(s == null ? "1||거래번호 없음" : "0|" + s + "|");
	}

	public static byte[] KiccApproval(int kind, String msg, int length, int signKind, String signFile, String host,
			int port, int timeout, String name, String terminal, String trno, String dir) {
		String shop = read(dir, "SHOPINFO");
		if (shop == null)
			return reply("9||가맹점정보 없음");
		Map<String, String> q = new HashMap<>();
		for (String f : msg.split(";")) {
			int i = f.indexOf('=');
			if (i > 0)
				q.put(f.substring(0, i), f.substring(i + 1).trim());
		}
		if (!q.containsKey("S09"))
			return reply("9||전문 오류");
		write(dir, "TRNO", trno);
		String card = q.get("S09").split("=")[0].trim();
		long amount;
		try {
			amount = Long.parseLong(q.getOrDefault("S12", ""));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		boolean cancel = !"D1".equals(q.get("S02"));
		String original = q.getOrDefault("S14", "");
		long now = System.currentTimeMillis();
		String[] refusal = VanRules.refusal(card, amount, cancel, original);
		boolean ok = refusal == null;
		String text = ok ? cancel ? "정상취소" : "정상승인" : refusal[1];
		String number = cancel ? original : VanRules.approvalNumber(card + amount + terminal + trno + now);
		String company = ok ? VanRules.acquirer(card) : "";
		String[] r = new String[20];
		r[0] = q.get("S01");
		r[1] = q.get("S02");
		r[2] = terminal;
		r[3] = trno;
		r[5] = VanRules.masked(card);
		r[6] = ok ? "0000" : refusal[0];
		r[7] = q.get("S11");
		r[8] = String.valueOf(amount);
		r[9] = ok ? VanRules.date(now) : "";
		r[11] = ok ? number : "";
		r[15] = company;
		r[16] = shop.replaceAll("^R01=([^;]*).*$", "$1");
		r[17] = company;
		r[18] = "D";
		r[19] = text;
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < r.length; i++)
			sb.append(String.format("R%02d=", i)).append(r[i] == null ? "" : r[i]).append(';');
		return reply("0|" + sb + "|" + text);
	}
}
