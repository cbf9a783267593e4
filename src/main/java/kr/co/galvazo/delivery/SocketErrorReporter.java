/*
 * Calls the order activity's static socket_error_1 routine when run; SocketErrorPoster posts it to
 * that activity's handler.
 */
package kr.co.galvazo.delivery;

class SocketErrorReporter implements Runnable {

    @Override
    public void run() {
        GalvazoOrderActivity.socket_error_1();
    }
}
