package standin;

import java.io.File;

/**
 * Stand-in for an Otus camera (the device is not to be had here). It speaks the SphereS camera's
 * HTTP commands (see NovatekCamera) on 127.0.0.1:HTTP_PORT over a folder of real files; photos
 * are kept in its folder "snapshots", videos at the top, and the list holds every file of its card.
 */
public class OtusCamera extends NovatekCamera {
    public static final int HTTP_PORT = 18360;

    public OtusCamera(File card) {
        super(card, HTTP_PORT);
    }

    @Override
    protected File listRoot() {
        return card;
    }
}
