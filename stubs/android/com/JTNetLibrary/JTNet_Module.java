// Stand-in for the JTNet VAN payment module (com.JTNetLibrary.JTNet_Module), written from this app's calls. It
// answers the request itself and never dials the host and port it is given: an approval (MsgType 1010) when the
// track-2 card number passes the Luhn check and the amount is above 0, a refusal with a message otherwise; a
// cancel (MsgType 1050) answers with the approval number it names. Approval number and date come from the
// request and the clock.
package com.JTNetLibrary;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public class JTNet_Module {
	private static final Charset KR = Charset.forName("EUC-KR");

	/** The reply for JTNET_Response.setByte, or null when the request can't be read. */
	public byte[] AuthProc(String host, int port, byte[] request) {
		if (request == null)
			return null;
		int end = 0;
		while (end < request.length && request[end] != 0x1d)
			end++;
		Map<String, String> q = new HashMap<>();
		for (String f : new String(request, 0, end, KR).split("\u001c")) {
			int i = f.indexOf('=');
			if (i > 0)
				q.put(f.substring(0, i), f.substring(i + 1).trim());
		}
		String track = q.get("Track2Data");
		if (track == null)
			return null;
		String card = track.split("=")[0].trim();
		long amount = num(q.get("Amount")) + num(q.get("Tax")) + num(q.get("Service"));
		boolean cancel = "1050".equals(q.get("MsgType"));
		String authority = q.getOrDefault("Authority", "");
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		long now = System.currentTimeMillis();
		String code = "0000", msg = cancel ? "정상취소" : "정상승인", number = authority;
		if (!luhn(card)) {
			code = "8043";
			msg = "카드번호 오류";
		} else if (amount <= 0) {
			code = "8073";
			msg = "거래금액 오류";
		} else if (cancel && authority.isEmpty()) {
			code = "8034";
			msg = "원거래 승인번호 없음";
		} else if (!cancel)
			number = String.format("%08d", Math.floorMod((card + amount + q.get("TID") + now).hashCode(), 100000000));
		boolean ok = code.equals("0000");
		String shop = q.getOrDefault("AuthBusinessNum", "");
		String[] reply = { "응답코드", code, "응답메세지", msg, "거래승인일시", ok ? f.format(new Date(now)) : "",
				"승인번호", ok ? number : "", "매입사명", ok ? acquirer(card) : "", "가맹점번호", shop.isEmpty() ? q.get("TID") : shop,
				"할부개월", q.get("Installment"), "거래금액", q.get("Amount"), "세금", q.get("Tax"), "봉사료", q.get("Service"),
				"카드번호", card.length() > 6 ? card.substring(0, 6) + "*".repeat(card.length() - 6) : card };
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < reply.length; i += 2)
			sb.append(reply[i]).append('=').append(reply[i + 1] == null ? "" : reply[i + 1]).append('\u001c');
		return sb.toString().getBytes(KR);
	}

	private static long num(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static boolean luhn(String n) {
		if (!n.matches("\\d{12,19}"))
			return false;
		int sum = 0;
		for (int i = 0; i < n.length(); i++) {
			int d = n.charAt(n.length() - 1 - i) - '0';
			sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
		}
		return sum % 10 == 0;
	}

	private static String acquirer(String card) {
		switch (card.charAt(0)) {
		case '3': return "아멕스";
		case '4': return "비자";
		case '5': return "마스터";
		default: return "국내카드";
		}
	}
}
