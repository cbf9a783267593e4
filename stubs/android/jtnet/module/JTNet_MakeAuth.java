// Stand-in for the JTNet VAN SDK's request builder (jtnet.module.JTNet_MakeAuth), written from this app's calls:
// the public request fields the screens set, and MakeAuthProc that turns them and the 1024-byte signature into
// the request that JTNet_Module.AuthProc reads ("name=value" fields joined by FS 0x1C in EUC-KR, then GS 0x1D
// and the signature bytes).
package jtnet.module;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;

public class JTNet_MakeAuth {
	public String Wcc, TransType, MsgType, MsgVer, Track2Data, FullChipOption, Installment, Amount, Tax, Service,
			Authority, AuthorityDate, AuthBusinessNum, UniqueNum, PayCode, UserInfo, DongleInfo, etcInfo, etcInfoA,
			etcInfoB, S01Reserved, TransCode, DeviceInfo, SoftWareVer, TID, TransDate, ResCode, HdReserved,
			PassWord, ProductCode;

	public JTNet_MakeAuth(Context context) {
	}

	public byte[] MakeAuthProc(byte[] sign) {
		StringBuilder sb = new StringBuilder();
		try {
			for (Field f : JTNet_MakeAuth.class.getFields())
				sb.append(f.getName()).append('=').append(f.get(this) == null ? "" : f.get(this)).append('\u001c');
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(sb.toString().getBytes(Charset.forName("EUC-KR")));
		out.write(0x1d);
		out.writeBytes(sign);
		return out.toByteArray();
	}
}
