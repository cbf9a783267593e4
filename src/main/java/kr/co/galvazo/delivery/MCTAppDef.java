/*
 * Holds process-wide static state that the card-reader screens share: the current mode,
 * Message.what codes for reader events, the chosen Bluetooth device's name and address, the reader
 * API and sign-pad objects, and a single progress dialog. Any class can read and overwrite these
 * fields, and all callers see the latest value.
 */
package kr.co.galvazo.delivery;

import android.app.ProgressDialog;
import android.content.Context;

import com.mcpay.mct.MCT_API1;
import com.mcpay.mct.MCT_SignPad;

public class MCTAppDef {
    public static final String DEBUG = "MCTTest";
    public static ProgressDialog dProg;
    public static int cur_Mode;
    public static final int NORMAL_MODE		 = 1;
    public static final int CARD_MODE 		 = 2;
    public static final int ID_CARD_MODE 	 = 3;
    public static final int SIGN_MODE 		 = 4;

    /**
     * Handlers match these codes against Message.what. MCTDeviceList handles only the search codes
     * 2, 3 and 14.
     */
    public static final int MH_SEARCH_DEVICE_LIST		= 2;
    public static final int MH_SEARCH_DEVICE_LIST_END	= 3;
    public static final int MH_CARD_DATA				= 4;
    public static final int MH_CARD_CARD_ERROR_CONTINUE	= 5;
    public static final int MH_CARD_CARD_ERROR_END		= 6;
    public static final int MH_SIGN_POINT_DATA			= 7;
    public static final int MH_SEARCH_DEVICE_ERROR		= 14;
    public static final int MH_CARD_ID_DATA				= 16;
    public static final int MH_CARD_ID_ERROR_CONTINUE	= 17;
    public static final int MH_CARD_ID_ERROR_END		= 18;

    /**
     * Set when a row is tapped in MCTDeviceList: the name is the row's first line and the address
     * is its last 17 characters.
     */
    public static String mBTAddress = "";
    public static String mBTName = "";

    public static String RF_YN;
    public static String SIGN_YN;
    public static String MSR_YN;
    public static String PRINT_YN;
    public static String PRINT_CODE;

    public static String CARD_DATA = "";

    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    public static String FW_VERSION;
    public static String PSNO;

    public static MCT_API1 MCT;
    public static MCT_SignPad SiGNPAD;

    public static boolean mBluetoothStatus = false;

    /**
     * Each call replaces dProg without dismissing the dialog it held before, so dismissing through
     * dProg only closes the newest dialog.
     */
    public static void DialogProgress(Context context, String msg) {
        dProg = ProgressDialog.show(context, "", msg);
    }
}
