package kr.co.galvazo.delivery;

class SocketErrorReporter implements Runnable {
    final SocketErrorPoster outer;

    SocketErrorReporter(SocketErrorPoster o) {
        outer = o;
    }

    @Override
    public void run() {
        // Runs on the handler's thread after SocketErrorPoster posts it.
        GalvazoOrderActivity.socket_error_1();
    }
}
