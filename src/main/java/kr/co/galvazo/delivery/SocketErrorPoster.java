package kr.co.galvazo.delivery;

// Hands socket error handling over to the order activity's handler
class SocketErrorPoster implements Runnable {

    @Override
    public void run() {
        // socket_error_1 runs on the handler's thread, not the caller's.
        GalvazoOrderActivity.handler.post(new SocketErrorReporter());
    }
}
