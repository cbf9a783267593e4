/*
 * Shared constants, held as implicit public static final interface fields: control-character
 * codes, the KSC5601 text encoding, a request code, server defaults, a log tag and a web path.
 */
package kr.co.galvazo.delivery;

public interface Constants {

    boolean REAL_MODE =true;

    /**
     * This is 0x03, not the newline that CenterSocketManager uses as its ETX.
     */
    char ETX = 0x03;
    char STX = 0x02;
    char EOT = 0x04;
    char ENQ = 0x05;
    char ACK = 0x06;
    char NAK = 0x15;
    char FS = 0x1C;
    char CAN = 0x18;

    String ENCODING = "KSC5601";

    int MY_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS = 1;

    /**
     * 서버 정보 및 vid 값
     */
    String TEST_SERVER_IP = "192.168.215.180";
    int TEST_SERVER_PORT = 29991;
    String TEST_VAN_ID = "1000099991";
    String TEST_PHONE_NUMBER = "01000000000";


    int SERVER_PORT = 30000;

    String LOG_TAG = "ZET_CALL";

    String WEB_URL_LOAD = "/app.delivery.galvazo/rider/app.rider.f.load.php";

}
