package start;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Draws an activity's whole window into a PNG under target/, so a test run leaves a picture of each screen. */
public final class Screenshot {

    private Screenshot() {
    }

    /** Saves the window of {@code activity} as target/screenshots/NAME.png and returns the file. */
    public static File save(Activity activity, String name) throws IOException {
        File dir = new File("target/screenshots");
        // The result is ignored: an existing directory is fine, and a failure shows up when the
        // file is opened.
        dir.mkdirs();
        return save(activity, new File(dir, name + ".png"));
    }

    static File save(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView().getRootView();
        // createBitmap refuses a zero width or height, which a window not yet laid out has, so
        // each side is at least 1 pixel.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
