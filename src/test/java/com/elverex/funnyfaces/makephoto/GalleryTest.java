/*
 * Robolectric tests that drive the gallery end to end. They write PNG files into a public Pictures
 * subfolder and start the activity the manifest marks as launcher. They tap a thumbnail and build
 * the pager from the intent the grid tried to start. The helpers share the folder and the MAIN
 * intent, and each test must write its pictures before it launches, since the grid counts them at
 * start. Dialog answers go through the latest shown AlertDialog, and the main looper is idled
 * afterwards so posted work has run before the asserts.
 */
package com.elverex.funnyfaces.makephoto;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * The pager's imagesAL holds paths built from this folder, so the tests fill it and check
     * files in it directly.
     */
    private final File folder = new File(Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES), "Fun Photo Collage Maker");
    /**
     * Restricting the intent to this package makes resolveActivity pick this app's launcher and no
     * other app's.
     */
    private final Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(RuntimeEnvironment.getApplication().getPackageName());

    /** Writes count PNGs of distinct widths into the app's folder and returns them in list() order. */
    private String[] pictures(int count) throws Exception {
        folder.mkdirs();
        for (int i = 0; i < count; i++) {
            // Width 20 + i lets a test tell the files apart after decoding, e.g. photo1.png is 21
            // pixels wide.
            ImageIO.write(new BufferedImage(20 + i, 10, BufferedImage.TYPE_INT_RGB), "png",
                    new File(folder, "photo" + i + ".png"));
        }
        // list() order need not match creation order, so callers index into these names instead of
        // assuming photo i sits at position i.
        return folder.list();
    }

    private String launcher() {
        // resolveActivity gives null when nothing matches, which would make this throw a
        // NullPointerException rather than fail an assert.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0).activityInfo.name;
    }

    /** Starts the app as Android does, from the manifest's MAIN/LAUNCHER activity. */
    private Activity launch() throws Exception {
        Activity grid = Robolectric.buildActivity(Class.forName(launcher()).asSubclass(Activity.class), main).setup().get();
        // Runs tasks queued on the main looper so the RecyclerView lays out and thumbnail() finds
        // view holders.
        shadowOf(getMainLooper()).idle();
        return grid;
    }

    private static ImageView thumbnail(Activity grid, int position) {
        RecyclerView recycler = grid.findViewById(R.id.allImagesRecycler);
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // only positions visible on the test screen can be tapped.
        return recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.recyclerImageitem);
    }

    /** Taps thumbnail position in a new grid and starts the pager with the intent the grid sent. */
    private ActivityController<ViewPagerGalleryActivity> openPager(int position) throws Exception {
        Activity grid = launch();
        thumbnail(grid, position).performClick();
        // Robolectric records the started intent without starting it, so the pager is built here
        // from exactly what the grid sent.
        Intent sent = shadowOf(grid).getNextStartedActivity();
        ActivityController<ViewPagerGalleryActivity> pager =
                Robolectric.buildActivity(ViewPagerGalleryActivity.class, sent).setup();
        shadowOf(getMainLooper()).idle();
        return pager;
    }

    /** Taps the toolbar button id and answers its confirm dialog with button. */
    private static void confirm(Activity pager, int id, int button) {
        pager.findViewById(id).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The button argument is a DialogInterface constant such as BUTTON_POSITIVE or
        // BUTTON_NEGATIVE.
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void launcherOpensGridWithAThumbnailPerPicture() throws Exception {
        pictures(3);
        Activity grid = launch();
        assertEquals(3, ((RecyclerView) grid.findViewById(R.id.allImagesRecycler)).getAdapter().getItemCount());
        ImageView first = thumbnail(grid, 0);
        // Picasso decodes off the main thread, so this waits up to 40 rounds of 50 ms real time
        // plus 250 ms of looper time until the resized bitmap replaces whatever was shown first.
        for (int i = 0; i < 40 && !isResizedBitmap(first.getDrawable()); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        assertTrue("Picasso delivered the 400x200 thumbnail", isResizedBitmap(first.getDrawable()));
    }

    private static boolean isResizedBitmap(Drawable drawable) {
        // A 400-pixel width can only come from the resize, since the source files are 20 to 22
        // pixels wide.
        return drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap().getWidth() == 400;
    }

    @Test
    public void emptyOrMissingFolderAndUpArrowCloseTheGrid() throws Exception {
        // Launched before this test creates the folder, so the grid must close itself when the
        // folder is missing.
        assertTrue("missing folder", launch().isFinishing());
        folder.mkdirs();
        assertTrue("empty folder", launch().isFinishing());
        pictures(1);
        Activity grid = launch();
        assertFalse(grid.isFinishing());
        // The Up arrow reaches the activity as the android.R.id.home menu item.
        grid.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue("Up arrow", grid.isFinishing());
    }

    @Test
    public void tappingAThumbnailOpensThePagerOnThatPicture() throws Exception {
        String[] names = pictures(3);
        ViewPagerGalleryActivity pager = openPager(2).get();
        assertEquals(2, pager.viewPager.getCurrentItem());
        // Position 2 in the pager must be the third name from folder.list(), so both use the same
        // order.
        assertEquals(new File(folder, names[2]).getPath(), pager.imagesAL.get(2));
    }

    @Test
    public void pagesDecodeALargePictureNoBiggerThanTheScreen() throws Exception {
        folder.mkdirs();
        // 4000 pixels is wider than the test screen, so the assert below passes only if the pager
        // scales the picture down when it decodes it.
        ImageIO.write(new BufferedImage(4000, 100, BufferedImage.TYPE_INT_RGB), "png", new File(folder, "large.png"));
        ViewPagerGalleryActivity pager = openPager(0).get();
        Bitmap page = ((BitmapDrawable) ((ImageView) pager.viewPager.getChildAt(0)).getDrawable()).getBitmap();
        DisplayMetrics screen = pager.getResources().getDisplayMetrics();
        // Comparing with the larger screen side keeps the check valid in either orientation.
        assertTrue(page.getWidth() + " wide", page.getWidth() <= Math.max(screen.widthPixels, screen.heightPixels));
    }

    @Test
    public void tappingThePictureHidesAndShowsTheToolbar() throws Exception {
        pictures(2);
        ViewPagerGalleryActivity pager = openPager(0).get();
        View toolbar = pager.findViewById(R.id.linear_toolbar);
        pager.viewPager.getChildAt(0).performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        // A second tap on the same page must undo the first.
        pager.viewPager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void shareAsksThenSendsAMediaStoreCopyOfTheCurrentPicture() throws Exception {
        pictures(2);
        ViewPagerGalleryActivity pager = openPager(1).get();
        confirm(pager, R.id.imageView_share, DialogInterface.BUTTON_NEGATIVE);
        // Answering no must start nothing.
        assertNull(shadowOf(pager).getNextStartedActivity());
        // A file where the media store keeps its pictures makes its insert fail.
        File store = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES);
        // createNewFile returns true only if no file or folder was there, so the store path is now
        // surely a plain file.
        assertTrue(store.createNewFile());
        confirm(pager, R.id.imageView_share, DialogInterface.BUTTON_POSITIVE);
        assertNull("a failed store sends nothing", shadowOf(pager).getNextStartedActivity());

        // Removing the file lets the next insert succeed.
        assertTrue(store.delete());
        confirm(pager, R.id.imageView_share, DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(pager).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // The sent stream must be the very content URI the pager stored in path, not a file URI.
        assertEquals(pager.path, stream);
    }

    @Test
    public void deleteRemovesTheFileAndItsPageAndTheLastOneClosesThePager() throws Exception {
        String[] names = pictures(2);
        ViewPagerGalleryActivity pager = openPager(1).get();
        confirm(pager, R.id.imageview_delete, DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(folder, names[1]).exists());
        assertEquals(1, pager.viewPager.getAdapter().getCount());
        assertFalse(pager.isFinishing());
        // A new grid launched while the pager lives rereads the folder, so it shows whether the
        // file is really gone.
        RecyclerView grid = launch().findViewById(R.id.allImagesRecycler);
        assertEquals("the grid no longer lists it", 1, grid.getAdapter().getItemCount());

        // Deleting the only page left must finish the pager.
        confirm(pager, R.id.imageview_delete, DialogInterface.BUTTON_POSITIVE);
        assertTrue(pager.isFinishing());
    }

    @Test
    public void setAsWallpaperSetsTheCurrentPictureAndCloses() throws Exception {
        String[] names = pictures(2);
        ViewPagerGalleryActivity pager = openPager(1).get();
        confirm(pager, R.id.imageview_setas, DialogInterface.BUTTON_POSITIVE);
        WallpaperManager wallpaper = WallpaperManager.getInstance(pager);
        // charAt(5) is the digit after "photo", so this gives the width the file was written with,
        // e.g. photo1.png gives 20 + 1 = 21.
        assertEquals(20 + names[1].charAt(5) - '0', shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
        assertTrue(pager.isFinishing());
    }

    @Test
    public void backClosesThePagerAndStartsTheGrid() throws Exception {
        pictures(1);
        ViewPagerGalleryActivity pager = openPager(0).get();
        pager.onBackPressed();
        assertTrue(pager.isFinishing());
        // Back must start the launcher class by its component name, not just finish.
        assertEquals(launcher(), shadowOf(pager).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bannerIsPlacedLoadedAndDestroyedWithThePager() throws Exception {
        pictures(1);
        ActivityController<ViewPagerGalleryActivity> controller = openPager(0);
        // The banner is expected as the first child of this slot.
        RelativeLayout slot = controller.get().findViewById(R.id.fbadd_page4);
        AdView ad = (AdView) slot.getChildAt(0);
        // With the stub AdView a background means loadAd ran, and none means destroy ran.
        assertNotNull("loaded", ad.getBackground());
        controller.destroy();
        assertNull("destroyed", ad.getBackground());
    }
}
