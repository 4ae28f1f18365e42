package com.elverex.funnyfaces.makephoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    private final File folder = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "Fun Photo Collage Maker");
    private final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());

    /** Writes count PNGs of distinct widths into the app's folder and returns them in list() order. */
    private String[] pictures(int count) throws Exception {
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            ImageIO.write(new BufferedImage(20 + i, 10, BufferedImage.TYPE_INT_RGB), "png",
                    new File(folder, "photo" + i + ".png"));
        }
        return folder.list();
    }

    private String launcher() {
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
    }

    /** Starts the app as Android does, from the manifest's MAIN/LAUNCHER activity. */
    private Activity launch() throws Exception {
        Activity grid = Robolectric.buildActivity(Class.forName(launcher()).asSubclass(Activity.class), main).setup().get();
        shadowOf(getMainLooper()).idle();
        return grid;
    }

    private static ImageView thumbnail(Activity grid, int position) {
        RecyclerView recycler = grid.findViewById(R.id.allImagesRecycler);
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recyclerImageitem);
    }

    @Test
    public void launcherOpensGridWithAThumbnailPerPicture() throws Exception {
        pictures(3);
        Activity grid = launch();
        assertEquals(3, ((RecyclerView) grid.findViewById(R.id.allImagesRecycler)).getAdapter().getItemCount());
        ImageView first = thumbnail(grid, 0);
        for (int i = 0; i < 40 && !isResizedBitmap(first.getDrawable()); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue("Picasso delivered the 400x200 thumbnail", isResizedBitmap(first.getDrawable()));
    }

    private static boolean isResizedBitmap(Drawable drawable) {
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 400;
    }
}
