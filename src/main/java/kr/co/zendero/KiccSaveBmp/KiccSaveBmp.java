/*
 * Converts a signature bitmap into 1-bit black-and-white data at a fixed 128x64 size. Both
 * conversion methods scale the image, threshold each pixel and pack each run of 8 pixels into one
 * value, first pixel highest, with white as 1. That gives 16 values per row and 1024 in all.
 * Image2Kiccbmp prepends constant header and palette arrays, writes the rows bottom-up and saves
 * them to a file. Image2RawData1024 keeps the rows top-down and inverts every bit. int2byte,
 * dotcheck and toHexString are helpers, and the Activity itself only sets a layout.
 */
package kr.co.zendero.KiccSaveBmp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;

import kr.co.galvazo.delivery.R;

public class KiccSaveBmp extends Activity {
    ImageView bmp_original;
    ImageView bmp_change;

    Button bt_change;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kakao_navi_web_view);

    }

    /*
     * 이미지를 Kicc 비트맵 파일로 변경하는 함수 - Param1: Bitmap bm => 사인이미지 - Param2: String
     * filename => Kicc 비트맵 sign.bmp 파일 저장경로 - Return Data: - 0(변환 성공), -1(변환실패) -
     * 사인보드 디렉토리에 비트맵 생성 => 흰 원(○)은 1, 검은 원(●)은 0을 의미*/

    public static int Image2Kiccbmp(Bitmap bm, String filename) {
        // The size is fixed because pixels_data, the 16-value row stride and the header constants
        // all assume it: 128 / 8 = 16 values per row, and 16 * 64 = 1024.
        Bitmap signresized = Bitmap.createScaledBitmap(bm, 128, 64, true);
        int width = signresized.getWidth();
        int height = signresized.getHeight();
        int i = 0, j = 0;
        String tmp = "";
        int[] pixels_data = new int[1024];
        int cnt = 0;
        int ret = 0;

        int bits = 0;

        for (i = 0; i < height; i++) {
            tmp = "";
            for (j = 0; j < width; j++) {
                // Read each bits
                int pixel = signresized.getPixel(j, i);
                // Only the low byte of the ARGB color int, the blue channel, is tested; values
                // above 127 count as white.
                int rgb = pixel & 0x000000ff;
                if (rgb > 127)
                    tmp += "○";
                else
                    tmp += "●";

                // tmp is reset for each row and each symbol is one char, so index k in tmp is
                // column k. Once j + 1 is a multiple of 8, the last eight symbols are packed.
                if ((j + 1) % 8 == 0) {
                    bits = 0;

                    for (int k = j - 7; k < j + 1; k++) {
                        // Because j - 7 is a multiple of 8, k % 8 runs 0 to 7, weighting the first
                        // pixel 128 and the last 1. For example, white, six blacks, then white
                        // gives 128 + 1 = 129.
                        switch (k % 8) {
                        case 0:
                            bits += 128 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 1:
                            bits += 64 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 2:
                            bits += 32 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 3:
                            bits += 16 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 4:
                            bits += 8 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 5:
                            bits += 4 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 6:
                            bits += 2 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 7:
                            bits += dotcheck(tmp.substring(k, k + 1));
                            break;
                        }
                    }

                    pixels_data[cnt++] = bits;
                    bits = 0;
                }
            }
        }
        // BMP 파일 헤더 생성
 
        int[] bmpFileHeader = new int[14];
        bmpFileHeader[0] = 0x42;
        bmpFileHeader[1] = 0x4D;
        bmpFileHeader[2] = 0x3E;
        bmpFileHeader[3] = 0x4;
        bmpFileHeader[10] = 0x3E;
        

        // BMP 파일 이미지 정보 헤더 생성
        int[] bmpInfoHeader = new int[40];
        bmpInfoHeader[0] = 0x28;
        bmpInfoHeader[4] = 0x80;
        bmpInfoHeader[8] = 0x40;
        bmpInfoHeader[12] = 0x1;
        bmpInfoHeader[14] = 0x1;
        bmpInfoHeader[21] = 0x4;
        bmpInfoHeader[24] = 0xC4;
        bmpInfoHeader[25] = 0xE;
        bmpInfoHeader[28] = 0xC4;
        bmpInfoHeader[29] = 0xE;

        // BMP 파일 팔레트 (2색: 검정, 흰색)
        int[] bmpColorTable = new int[8];
        bmpColorTable[4] = 0xFF;
        bmpColorTable[5] = 0xFF;
        bmpColorTable[6] = 0xFF;

        // BMP는 아래 행부터 저장
        int[] bmpRawData = new int[1024];
        int idx = 0;
        int rc;
        // Row l of pixels_data starts at l * 16 and row 63 is copied first, so bmpRawData[0..15]
        // equals pixels_data[1008..1023].
        for (int l = height - 1; l >= 0; l--) {
            for (rc = 0; rc < 16; rc++) {
                bmpRawData[idx++] = pixels_data[l * 16 + rc];
            }
        }

        // BMP 파일 FULL Data Write

        int[] signBmpData = new int[14 + 40 + 8 + 1024];

        System.arraycopy(bmpFileHeader, 0, signBmpData, 0, 14);
        System.arraycopy(bmpInfoHeader, 0, signBmpData, 14, 40);
        System.arraycopy(bmpColorTable, 0, signBmpData, 14 + 40, 8);
        System.arraycopy(bmpRawData, 0, signBmpData, 14 + 40 + 8, 1024);
        byte[] signBmpDataByte = int2byte(signBmpData);

        // Full 데이터를 sign.bmp 파일로 저장

        try {
            // ret stays 0 unless this write throws IOException; exceptions of other kinds raised
            // earlier in the method propagate instead of returning -1.
            FileOutputStream fos = new FileOutputStream(filename);
            fos.write(signBmpDataByte);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            ret = -1;
        }

        return ret;
    }

    /*
     * byte 데이터를 리턴하는 함수 - Param1: Bitmap bm => 사인이미지 - return Data: - 1024
     * byte 로 생성된 integer 값(각각 0 ~255)
     */

    public static byte[] Image2RawData1024(Bitmap bm) {
        Bitmap signresized = Bitmap.createScaledBitmap(bm, 128, 64, true);

        int width = signresized.getWidth();
        int height = signresized.getHeight();
        int i = 0, j = 0;
        String tmp = "";
        int[] pixels_data = new int[1024];
        int cnt = 0;
        int bits = 0;
        for (i = 0; i < height; i++) {
            tmp = "";
            for (j = 0; j < width; j++) {
                int pixel = signresized.getPixel(j, i);
                int rgb = pixel & 0x000000ff;
                if (rgb > 127)
                    tmp += "○";
                else
                    tmp += "●";

                if ((j + 1) % 8 == 0) {
                    bits = 0;

                    for (int k = j - 7; k < j + 1; k++) {
                        switch (k % 8) {
                        case 0:
                            bits += 128 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 1:
                            bits += 64 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 2:
                            bits += 32 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 3:
                            bits += 16 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 4:
                            bits += 8 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 5:
                            bits += 4 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 6:
                            bits += 2 * dotcheck(tmp.substring(k, k + 1));
                            break;
                        case 7:
                            bits += dotcheck(tmp.substring(k, k + 1));
                            break;
                        }
                    }

                    pixels_data[cnt++] = bits;
                    bits = 0;
                }
            }

            // Logs each row as 128 circle symbols at error level.
            Log.e("@@@@", tmp);
        }

        // 비트 반전하여 위 행부터 저장
        int[] bmpRawData = new int[1024];
        int idx = 0;
        int rc;
        for (int l = 0; l <= height - 1; l++) {
            for (rc = 0; rc < 16; rc++) {
                int packed = pixels_data[l * 16 + rc];
                // XOR with 0xff flips all eight bits so black becomes 1; for example, 129 becomes
                // 126.
                bmpRawData[idx++] = packed ^ 0xff;
            }
        }

        return int2byte(bmpRawData);
    }

    /**
     * Keeps only the low 8 bits of each value, so 200 becomes the byte -56.
     */
    public static byte[] int2byte(int[] src) {
        int srcLength = src.length;
        byte[] dst = new byte[srcLength];

        for (int i = 0; i < srcLength; i++) {
            dst[i] = (byte) (src[i] & 0xFF);
        }

        return dst;
    }

    /**
     * Only the white circle counts as 1; any other string, including the black circle, gives 0.
     */
    public static int dotcheck(String dot) {
        if (dot.equals("○"))
            return 1;
        else
            return 0;
    }

    public static String toHexString(byte[] buf) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < buf.length; i++) {
            // Adding 0x100 forces three hex digits before the first is dropped: 0x0A becomes
            // 0x10A, then "10a", then "0a". A byte of -1 is masked to 0xFF, giving "1ff" and then
            // "ff".
            sb.append(Integer.toHexString((buf[i] & 0xFF) + 0x100).substring(1)); // Hex
                                                                                  // 한자리를
                                                                                  // 위해
                                                                                  // 256을
                                                                                  // 더한
                                                                                  // 값에서
                                                                                  // substring
        }
        return sb.toString();
    }
}
