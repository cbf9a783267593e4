// Stand-in for the JTNet VAN payment module (com.JTNetLibrary.JTNet_Module), written from this app's calls. It
// answers the request itself and never dials the host and port it is given: an approval (MsgType 1010) when the
// track-2 card number passes the Luhn check and the amount is above 0, a refusal with a message otherwise; a
// cancel (MsgType 1050) answers with the approval number it names. Approval number and date come from the
// request and the clock.
package com.JTNetLibrary;

import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

import vanstandin.VanRules;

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
		long now = System.currentTimeMillis();
		String[] refusal = VanRules.refusal(card, amount, cancel, authority);
		boolean ok = refusal == null;
		String number = cancel ? authority : VanRules.approvalNumber(card + amount + q.get("TID") + now);
		String shop = q.getOrDefault("AuthBusinessNum", "");
		String[] reply = { "응답코드", ok ? "0000" : refusal[0], "응답메세지", ok ? cancel ? "정상취소" : "정상승인" : refusal[1],
				"거래승인일시", ok ? VanRules.date(now) : "", "승인번호", ok ? number : "", "매입사명", ok ? VanRules.acquirer(card) : "",
				"가맹점번호", shop.isEmpty() ? q.get("TID") : shop, "할부개월", q.get("Installment"), "거래금액", q.get("Amount"),
				"세금", q.get("Tax"), "봉사료", q.get("Service"), "카드번호", VanRules.masked(card) };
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
}
