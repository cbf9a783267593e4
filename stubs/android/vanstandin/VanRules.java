// Part of the stand-ins for the JTNet and KICC VAN payment modules (stubs/android): the rules by which both
// answer a card request themselves, as neither dials its VAN host.
package vanstandin;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class VanRules {
	private VanRules() {
	}

	/**
	 * The refusal code and message of a request, or null when it passes: the track-2 card number must pass the
	 * Luhn check, the amount be above 0 and a cancel name the approval it cancels.
	 */
	public static String[] refusal(String card, long amount, boolean cancel, String original) {
		if (!luhn(card))
			return new String[] { "8043", "카드번호 오류" };
		if (amount <= 0)
			return new String[] { "8073", "거래금액 오류" };
		if (cancel && original.isEmpty())
			return new String[] { "8034", "원거래 승인번호 없음" };
		return null;
	}

	/** An 8-digit approval number made from the request's values and the clock. */
	public static String approvalNumber(String request) {
		return String.format("%08d", Math.floorMod(request.hashCode(), 100000000));
	}

	/** The time as yyMMddHHmmss, Asia/Seoul. */
	public static String date(long time) {
		SimpleDateFormat f = new SimpleDateFormat("yyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("Asia/Seoul"));
		return f.format(new Date(time));
	}

	/** The card company, by the card number's first digit. */
	public static String acquirer(String card) {
		switch (card.charAt(0)) {
		case '3': return "아멕스";
		case '4': return "비자";
		case '5': return "마스터";
		default: return "국내카드";
		}
	}

	/** The card number with all but its first 6 digits masked. */
	public static String masked(String card) {
		return card.length() > 6 ? card.substring(0, 6) + "*".repeat(card.length() - 6) : card;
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
}
