/*
 * Robolectric tests drive MainActivity through its real fragments, checking the stored flag
 * string, row texts, the models Glide was asked to load, the card tagged "hngd4", and the download
 * flow with its permission requests and started intents. They rely on a catalogue of three
 * entries: Red Blocks at index 0, Green Mobs at 1 and Blue Skins at 2. Fragment lookups first idle
 * the main looper so that pending transactions and observer updates have run.
 */
package lol.zaterylcy.axamacha;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /**
     * With null the preference is left alone and MainActivity seeds it. Otherwise the flags are
     * written with commit, which is synchronous, before setup() runs create through resume, so
     * onCreate sees them.
     */
    private void start(String storedFlags) {
        if (storedFlags != null) {
            RuntimeEnvironment.getApplication().getSharedPreferences("array_pref", Context.MODE_PRIVATE)
                    .edit().putString("array_pref", storedFlags).commit();
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String flags() {
        return activity.getSharedPreferences("array_pref", Context.MODE_PRIVATE).getString("array_pref", null);
    }

    private Fragment fragment(String tag) {
        // Fragment commits are posted to the main looper, so without idling a lookup right after a
        // click could return null or stale views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView list(String tag) {
        return fragment(tag).getView().findViewById(R.id.ciclum);
    }

    private View row(String tag, int index) {
        // This returns null for a position with no laid-out holder, so the tests only ask for rows
        // that are on screen.
        return list(tag).findViewHolderForAdapterPosition(index).itemView;
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    // The model of the image that Glide was last asked to load into this view.
    private String glided(View view, int id) {
        return view.findViewById(id).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString();
    }

    private String starOf(boolean starred) {
        // Star models are drawable ids, matching ItemAdapter's getIdentifier lookup. The trailing
        // comma stops id 12 from matching a model of 123.
        return "model=" + (starred ? R.drawable.ic_group_375 : R.drawable.ic_group_361) + ",";
    }

    private View openCard(String tag, int row) {
        row(tag, row).performClick();
        // Clicking a row adds the card fragment, and fragment() idles first so that its view
        // exists.
        return fragment("hngd4").getView();
    }

    @Test
    public void startShowsAllCardsWithEveryFlagAtZero() {
        // With no stored flags, seeding writes one zero for each of the three entries.
        start(null);
        assertEquals("0,0,0", flags());
        assertEquals(3, list("all").getAdapter().getItemCount());
        assertTrue(fragment("favourites").isHidden());
    }

    @Test
    public void allListShowsTitlePictureAndStarOfEachEntry() {
        // Only index 1 is starred, so row 1 shows the filled star and row 2 the empty one.
        start("0,1,0");
        assertEquals(3, list("all").getAdapter().getItemCount());
        View row = row("all", 1);
        assertEquals("Green Mobs", text(row, R.id.card_title));
        assertTrue(glided(row, R.id.card_picture).contains("ptenchiki/green.png"));
        assertTrue(glided(row, R.id.card_star).contains(starOf(true)));
        assertTrue(glided(row("all", 2), R.id.card_star).contains(starOf(false)));
    }

    @Test
    public void starFromAllListIsStoredAndRefreshesBothLists() {
        start(null);
        // The star click updates the stored flags, the all row, and the favourites list through
        // the shared signal. The second click undoes all three.
        row("all", 2).findViewById(R.id.card_star).performClick();
        assertEquals("0,0,1", flags());
        assertTrue(glided(row("all", 2), R.id.card_star).contains(starOf(true)));
        assertEquals(1, list("favourites").getAdapter().getItemCount());
        row("all", 2).findViewById(R.id.card_star).performClick();
        assertEquals("0,0,0", flags());
        assertEquals(0, list("favourites").getAdapter().getItemCount());
    }

    @Test
    public void favouritesShowOnlyStarredAndUnstarringDropsTheRow() {
        // Favourites hold indices 0 and 2, so favourites row 1 is catalogue index 2. Unstarring it
        // clears the third flag, and Red Blocks moves to row 0 alone.
        start("1,0,1");
        activity.findViewById(R.id.favourites_button).performClick();
        assertEquals(2, list("favourites").getAdapter().getItemCount());
        assertEquals("Blue Skins", text(row("favourites", 1), R.id.card_title));
        row("favourites", 1).findViewById(R.id.card_star).performClick();
        assertEquals("1,0,0", flags());
        assertEquals(1, list("favourites").getAdapter().getItemCount());
        assertEquals("Red Blocks", text(row("favourites", 0), R.id.card_title));
    }

    @Test
    public void buttonsSwitchBetweenAllAndFavourites() {
        start(null);
        activity.findViewById(R.id.favourites_button).performClick();
        assertTrue(fragment("all").isHidden());
        assertFalse(fragment("favourites").isHidden());
        activity.findViewById(R.id.all_button).performClick();
        assertFalse(fragment("all").isHidden());
        assertTrue(fragment("favourites").isHidden());
    }

    @Test
    public void openingCardShowsItsEntryFromEitherList() {
        // Favourites hold indices 1 and 2 here, so favourites row 1 must open Blue Skins, not
        // Green Mobs.
        start("0,1,1");
        View details = openCard("all", 0);
        assertEquals("Red Blocks", text(details, R.id.night_nam));
        assertEquals("A pack of red building blocks.", text(details, R.id.favour_des));
        assertTrue(glided(details, R.id.cranedopinionsl_image).contains("ptenchiki/red.png"));
        assertTrue(glided(details, R.id.light_layo).contains(starOf(false)));
        // The first card is closed before the second is opened, so only one "hngd4" fragment
        // exists at a time.
        activity.onBackPressed();
        activity.findViewById(R.id.favourites_button).performClick();
        details = openCard("favourites", 1);
        assertEquals("Blue Skins", text(details, R.id.night_nam));
        assertTrue(glided(details, R.id.light_layo).contains(starOf(true)));
    }

    @Test
    public void starInDetailsIsStoredSwapsIconAndRefreshesLists() {
        // A star toggled in the card changes index 1 in storage, in the card's own icon, in the
        // all row and in the favourites count, and a second click reverses every one of them.
        start(null);
        View details = openCard("all", 1);
        details.findViewById(R.id.light_layo).performClick();
        assertEquals("0,1,0", flags());
        assertTrue(glided(details, R.id.light_layo).contains(starOf(true)));
        assertTrue(glided(row("all", 1), R.id.card_star).contains(starOf(true)));
        assertEquals(1, list("favourites").getAdapter().getItemCount());
        details.findViewById(R.id.light_layo).performClick();
        assertEquals("0,0,0", flags());
        assertTrue(glided(details, R.id.light_layo).contains(starOf(false)));
        assertEquals(0, list("favourites").getAdapter().getItemCount());
    }

    @Test
    public void backClosesDetailsThenLeavesTheApp() {
        start(null);
        // The card's round_bac control closes it just as Back does, so the activity stays alive
        // until the next Back press.
        openCard("all", 0).findViewById(R.id.round_bac).performClick();
        assertNull(fragment("hngd4"));
        assertTrue(list("all").isShown());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * This returns the last request the shadow recorded, which is still the earlier one if a press
     * asks for nothing new.
     */
    private PermissionsRequest pressDownload(View details) {
        details.findViewById(R.id.details_ar_d).performClick();
        return shadowOf(activity).getLastRequestedPermission();
    }

    @Test
    public void refusedPermissionStopsTheDownload() {
        start(null);
        View details = openCard("all", 0);
        PermissionsRequest request = pressDownload(details);
        // Both storage permissions are requested together, write first.
        assertArrayEquals(new String[]{permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE},
                request.requestedPermissions);
        // With both denied, no files/fallen folder is made and the label keeps the plain download
        // text.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertFalse(new File(activity.getFilesDir(), "fallen").exists());
        assertEquals(activity.getString(R.string.download), text(details, R.id.dressed_txtr));
    }

    @Test
    public void downloadHandsAddonToGameOrOpensStorePage() throws Exception {
        start(null);
        View details = openCard("all", 1);
        PermissionsRequest request = pressDownload(details);
        // Granting in the shadow application as well means later presses find the permission
        // already held.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Once permission is granted, the folder exists and the label shows wore_ding. Two seconds
        // of looper time later it shows wore_al.
        assertTrue(new File(activity.getFilesDir(), "fallen").isDirectory());
        assertEquals(activity.getString(R.string.wore_ding), text(details, R.id.dressed_txtr));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.wore_al), text(details, R.id.dressed_txtr));

        // With this package installed, a press copies green.mcaddon into files/fallen and opens it
        // through the fprov content URI with a read grant. The copy must match the asset byte for
        // byte.
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        shadowOf(activity.getPackageManager()).installPackage(game);
        pressDownload(details);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/octet-stream", intent.getType());
        assertEquals("lol.zaterylcy.axamacha.fprov", intent.getData().getAuthority());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(intent.getData().getPath().endsWith("/green.mcaddon"));
        try (InputStream addon = activity.getAssets().open("ptenchiki/green.mcaddon")) {
            assertArrayEquals(addon.readAllBytes(),
                    Files.readAllBytes(new File(activity.getFilesDir(), "fallen/green.mcaddon").toPath()));
        }

        // Without the package, the press opens the store page for it instead of a file.
        shadowOf(activity.getPackageManager()).removePackage("com.mojang.minecraftpe");
        pressDownload(details);
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe",
                intent.getDataString());

        // Permission held from before and files/fallen gone: the copy makes the folder itself.
        new File(activity.getFilesDir(), "fallen/green.mcaddon").delete();
        new File(activity.getFilesDir(), "fallen").delete();
        // The package is reinstalled so that the press after reopening takes the file path again,
        // this time for index 0.
        shadowOf(activity.getPackageManager()).installPackage(game);
        activity.onBackPressed();
        details = openCard("all", 0);
        pressDownload(details);
        pressDownload(details);
        // The red copy exists even though the folder was deleted, and the started intent points at
        // it.
        assertTrue(new File(activity.getFilesDir(), "fallen/red.mcaddon").isFile());
        assertTrue(shadowOf(activity).getNextStartedActivity().getData().getPath().endsWith("/red.mcaddon"));
    }
}
