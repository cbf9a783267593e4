/*
 * Turns one fixed-layout response frame into the public fields of this object and prints them back
 * for logging. setByte walks the buffer with a running offset, reading each field at a fixed width
 * in declaration order. It checks the STX, FS, FS and ETX marker bytes, then compares a CRC16
 * taken after STX against the two trailing bytes. setByte fills only the fields up to RESERVED;
 * the partner fields, ETX and LRC keep whatever they held before.
 */
package kr.co.galvazo.delivery;

import java.util.Arrays;

public class ResponseObject {

	/**
	 * The trailing numbers are the byte widths setByte reads for each field, in this order, right
	 * after the STX byte.
	 */
	public String 단말기_번호;	// 10
	public String 응답_CODE;	// 2
	public String 응답_메시지;	// 32
	public String FI_CODE;		// 4
	public String 카드사명;		// 12
	public int 발생포인트;		// 8
	public String 가맹점_번호;	// 15
	public String 거래_승인_일시;	// 13
	public String 거래_고유_번호;	// 12
	public char FILLER;			// 1
	public String 메시지;		// 16
	public char 자동이체구분;	// 1
	public String RESERVED;		// 16
	
	public int 제휴사_개수;
	public String 제휴사1;
	public String 제휴사2;
	public String 제휴사3;
	public String 제휴사4;
	public String 제휴사5;
	public String 제휴사6;
	public String 제휴사7;
	public String 제휴사8;
	public String 제휴사9;
	public String 제휴사10;
	public byte ETX;			// 1
	public byte[] LRC;			// 2
	
	/**
	 * Offsets: STX at 0, the thirteen fields in 1..142, FS at 143 and 144, ETX at 145, check bytes
	 * at 146 and 147, so the buffer must hold at least 148 bytes; a shorter one fails on an array
	 * index, not with JetSocketException.
	 */
	public void setByte(byte[] buffer) throws JetSocketException {
		int i = 0;
		int s = 0;
		
		s=1;
		// Any marker mismatch stops parsing at once, and the message carries the byte actually
		// found; fields read before the failure stay set.
		if(buffer[i] != Constants.STX)	throw new JetSocketException(String.format("stx: %d", buffer[i]));
		i+=s;
		s =10;	단말기_번호		= StringUtils.getString(buffer, i, s);	i+=s;
		s =2;	응답_CODE		= StringUtils.getString(buffer, i, s);	i+=s;
		s =32;	응답_메시지		= StringUtils.getString(buffer, i, s);	i+=s;
		s =4;	FI_CODE			= StringUtils.getString(buffer, i, s);	i+=s;
		s =12 ;	카드사명		= StringUtils.getString(buffer, i, s);	i+=s;
		s = 8;	발생포인트		= StringUtils.getInt(buffer, i, s);		i+=s;
		s =15;	가맹점_번호		= StringUtils.getString(buffer, i, s);	i+=s;
		s =13;	거래_승인_일시	= StringUtils.getString(buffer, i, s);	i+=s;
		s =12;	거래_고유_번호	= StringUtils.getString(buffer, i, s);	i+=s;
		s = 1;	FILLER			= StringUtils.getChar(buffer, i);		i+=s;
		s =16;	메시지			= StringUtils.getString(buffer, i, s);	i+=s;
		s = 1;	자동이체구분	= StringUtils.getChar(buffer, i);		i+=s;
		s =16;	RESERVED		= StringUtils.getString(buffer, i, s);	i+=s;
		s =1;
		// Two FS bytes in a row must follow RESERVED; each has its own message so a log shows
		// which one was wrong.
		if(buffer[i] != Constants.FS)	throw new JetSocketException(String.format("fs: %d", buffer[i]));
		i+=s;
		s =1;
		if(buffer[i] != Constants.FS)	throw new JetSocketException(String.format("fs2: %d", buffer[i]));
		i+=s;
		s =1;
		if(buffer[i] != Constants.ETX)	throw new JetSocketException(String.format("etx: %d", buffer[i]));
		i+=s;
		s =2;
		// CRC16 over everything after STX up to and including ETX
		byte[] crc16 = CRC16.getCrc16(buffer, 1, i-1);
		String crc16Hex = CRC16.toHexString(crc16,0);
		String lrcHex = CRC16.toHexString(buffer,i);
		// The check is made on hex text, so the two computed bytes must match the bytes at offset
		// 146 in the same order.
		if(!crc16Hex.equals(lrcHex))	throw new JetSocketException(String.format("lrc: %s, %s", crc16Hex, lrcHex));
		i+=s;
	}
	
	@Override
	public String toString() {
		return "ResponseObject [단말기_번호=" + 단말기_번호 + ", 응답_CODE=" + 응답_CODE + ", 응답_메시지=" + 응답_메시지
				+ ", FI_CODE=" + FI_CODE + ", 카드사명=" + 카드사명 + ", 발생포인트=" + 발생포인트 + ", 가맹점_번호="
				+ 가맹점_번호 + ", 거래_승인_일시=" + 거래_승인_일시 + ", 거래_고유_번호=" + 거래_고유_번호 + ", FILLER=" + FILLER
				+ ", 메시지=" + 메시지 + ", 자동이체구분=" + 자동이체구분 + ", RESERVED=" + RESERVED
				+ ", 제휴사_개수=" + 제휴사_개수 + ", 제휴사1=" + 제휴사1 + ", 제휴사2=" + 제휴사2 + ", 제휴사3=" + 제휴사3
				+ ", 제휴사4=" + 제휴사4 + ", 제휴사5=" + 제휴사5 + ", 제휴사6=" + 제휴사6 + ", 제휴사7=" + 제휴사7
				+ ", 제휴사8=" + 제휴사8 + ", 제휴사9=" + 제휴사9 + ", 제휴사10=" + 제휴사10 + ", ETX=" + ETX + ", LRC="
				+ Arrays.toString(LRC) + "]";
	}
}
