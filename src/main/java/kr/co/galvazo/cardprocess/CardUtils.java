/*
 * Saves signature bitmaps as files in one fixed directory and later deletes them by age.
 * saveSignImg builds each filename from a timestamp, comid, saleno, four card digits and cashtype
 * joined by underscores. deleteSignImg reads the timestamp back from the text before the first
 * underscore. Both methods therefore depend on that name layout and on StringUtils.DateTime()
 * producing text that the yyyy-MM-dd HH:mm:ss pattern can parse.
 */
package kr.co.galvazo.cardprocess;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import kr.co.galvazo.delivery.StringUtils;

public class CardUtils {

	static String saveImage_Path = "/sdcard/galvazo/signimg/";

	// 사인이미지 저장
	public static void saveSignImg(Bitmap bitmap, String comid, String saleno, String card, String cashtype) {

		if (bitmap != null) {
			try {
				// 카드번호 인식
				String cardNum = "0000";
				try {
					cardNum = StringUtils.getOnlyDigit(card.trim());
					// A 16-digit number such as 1234567812345678 keeps "5678"; a 19-digit number
					// keeps its 13th to 16th digits, not its last four.
					if (cardNum.length() > 15) {
						// 카드번호 중 13~16번째 자리만 추출
						cardNum = cardNum.substring(12, 16);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 디렉토리 생성
				File file_dir = new File(saveImage_Path);
				if (!file_dir.isDirectory()) {
					file_dir.mkdirs();
				}

				// 파일명 형식 : 현재시간_comid_전표번호_카드번호_cashtype.jpg
				String filename = StringUtils.DateTime() + "_" + comid + "_" + saleno + "_" + cardNum + "_" + cashtype + ".jpg";
				try {
					File f = new File(saveImage_Path, filename);
					f.createNewFile();
					
					OutputStream outStream = new FileOutputStream(f);

					bitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 사인이미지 삭제
	public static void deleteSignImg(final int period) {

		// 디렉토리 생성
		File file_dir = new File(saveImage_Path);
		if (!file_dir.isDirectory()) {
			file_dir.mkdirs();
		}
		// 현재시간
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone tz = TimeZone.getTimeZone("Asia/Seoul");
		sdf.setTimeZone(tz);
		// The filter only visits every name: it deletes old files as a side effect and always
		// returns false, so the returned array is empty and ignored.
		file_dir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				try {
					// 1.저장된 현재시간 확인
					String[] fileInfo = filename.split("\\_");
					Date nowDate = null;
					Date fileDate = null;
					try {
						nowDate = sdf.parse(StringUtils.DateTime());
						fileDate = sdf.parse(fileInfo[0]);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					// 2.날짜만큼 지났을 경우 파일삭제
					if ((nowDate.getTime() / 1000) > (fileDate.getTime() / 1000) + (period * 24 * 60 * 60)) {
						File file = new File(dir + "/" + filename);
						file.delete();
						System.out.println(filename + " 삭제처리함");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return false;
			}
		});
	}

}
