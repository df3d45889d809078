/*
 * Drives the dua screens under Robolectric against the bundled dua data: the expandable browse
 * list, the per-topic and favourites screens, and the repository that stores favourites. Each test
 * builds its activity through an ActivityController and tears it down in a finally block. The
 * helpers at the bottom wait for the list's adapter and lay the RecyclerView out tall enough that
 * every asserted row has a bound view holder. They also idle the main looper after each click so
 * posted updates land before the next assertion. Favourites set through DuaRepository.getInstance
 * are read back across screens and from a freshly built repository object.
 */
package com.mivorio.dev540689.app524253;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.mivorio.dev540689.app524253.Activities.DuaActivity;
import com.mivorio.dev540689.app524253.Activities.DuaCategoryActivity;
import com.mivorio.dev540689.app524253.Activities.DuaFavoriteActivity;
import com.mivorio.dev540689.app524253.Activities.DuaTopicActivity;
import com.mivorio.dev540689.app524253.Adapters.DuaBrowseAdapter;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.DuaRepository;
import com.mivorio.dev540689.app524253.Models.DuaModel;
import com.mivorio.dev540689.app524253.Models.DuaTopicModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Bundled data (assets/duas.json): category 1 "Daily life" holds topics 1-4 (Eating, Sleeping,
 * Toilet, Travel), category 2 "From the Quran" holds topics 4-6 (Travel, Knowledge, Forgiveness);
 * Eating holds duas 1 and 2, Travel dua 7.
 */
@RunWith(RobolectricTestRunner.class)
public class DuaTest {

    /** DuaBrowseAdapter's view type for native-ad rows. */
    private static final int AD_ROW = 3;

    /**
     * Application context from AndroidX Test, used to build intents and to reach the DuaRepository
     * singleton.
     */
    private final Context context = ApplicationProvider.getApplicationContext();

    // Job 22: categories -> topics -> duas, one open per level, Back/Up collapse, recreation.
    @Test
    public void browseExpandsOneAtATimeCollapsesOnBackAndUpAndSurvivesRecreation() {
        // Item counts below follow from the bundled data: 2 category rows, plus 4 topic rows when
        // category 1 is open or 3 when category 2 is, plus one row per dua of the open topic.
        ActivityController<DuaCategoryActivity> controller =
                Robolectric.buildActivity(DuaCategoryActivity.class).setup();
        try {
            RecyclerView list = awaitList(controller.get(), R.id.rvDuaCategory);
            assertEquals(2, list.getAdapter().getItemCount());
            click(list, 0, R.id.llInfo);                        // Daily life: + 4 topics
            assertEquals(6, list.getAdapter().getItemCount());
            // Row 4 is the last of category 1's topics (rows 1-4), so category 2 has moved down to
            // row 5.
            assertEquals("Travel", text(list, 4, R.id.tvTopicName));
            click(list, 4, R.id.topicCard);                     // Travel: + 1 dua
            assertEquals(7, list.getAdapter().getItemCount());
            // The dua row sits right under its topic at row 5, pushing category 2 to row 6.
            assertTrue(text(list, 5, R.id.tvDua).startsWith("سُبْحَانَ"));
            click(list, 6, R.id.llInfo);                        // From the Quran closes Daily life
            // Opening category 2 also drops the open topic: rows are now category 1, category 2
            // and topics 4-6 at rows 2-4.
            assertEquals(5, list.getAdapter().getItemCount());
            click(list, 2, R.id.topicCard);                     // Travel again, under category 2
            assertEquals(6, list.getAdapter().getItemCount());

            // Recreation builds a new activity and list, so the view is looked up again; the
            // adapter must come back with category 2 and topic 4 still open, giving 2 + 3 + 1 = 6
            // rows.
            controller.recreate();
            list = awaitList(controller.get(), R.id.rvDuaCategory);
            DuaBrowseAdapter adapter = (DuaBrowseAdapter) list.getAdapter();
            assertEquals(2, adapter.getExpandedCategoryId());
            assertEquals(4, adapter.getExpandedTopicId());
            assertEquals(6, adapter.getItemCount());

            controller.get().getOnBackPressedDispatcher().onBackPressed();   // topic closes
            assertEquals(5, adapter.getItemCount());
            shadowOf(controller.get()).clickMenuItem(android.R.id.home);      // category closes
            assertEquals(2, adapter.getItemCount());
            // Up collapsed one level instead of leaving the screen; only a Back with nothing left
            // open lets the activity finish.
            assertFalse(controller.get().isFinishing());
            controller.get().getOnBackPressedDispatcher().onBackPressed();
            assertTrue(controller.get().isFinishing());
        } finally {
            // Runs even when an assertion fails, so the activity is always torn down before the
            // next test.
            controller.pause().stop().destroy();
        }
    }

    // Job 22: the adapter's expansion rules.
    @Test
    public void adapterRestoresOnlyMatchingIdsAndSwitchingCategoryClearsTopic() {
        ActivityController<DuaCategoryActivity> controller =
                Robolectric.buildActivity(DuaCategoryActivity.class).setup();
        try {
            DuaBrowseAdapter adapter =
                    (DuaBrowseAdapter) awaitList(controller.get(), R.id.rvDuaCategory).getAdapter();
            // Restoring is checked per level: the category id is kept on its own when the topic id
            // is not under it, giving 2 + 4 = 6 rows.
            adapter.restoreExpandedState(1, 5);                 // topic 5 is not under category 1
            assertEquals(6, adapter.getItemCount());
            // An unknown category id expands nothing visible, so the count stays at the 2 category
            // rows.
            adapter.restoreExpandedState(99, -1);
            assertEquals(2, adapter.getItemCount());
            assertTrue(adapter.collapseOneLevel());             // the unknown id is still held
            assertFalse(adapter.collapseOneLevel());            // nothing is left: callers leave

            // Category 1 with topic 1 open: 2 categories + 4 topics + duas 1 and 2 = 8 rows, the
            // last (row 7) being category 2.
            adapter.restoreExpandedState(1, 1);
            assertEquals(8, adapter.getItemCount());
            RecyclerView list = controller.get().findViewById(R.id.rvDuaCategory);
            layout(list);
            click(list, 8 - 1, R.id.llInfo);                    // category 2 row
            // Switching category resets the topic to -1 rather than carrying topic 1 over.
            assertEquals(2, adapter.getExpandedCategoryId());
            assertEquals(-1, adapter.getExpandedTopicId());
            // With category 1 closed, category 2 is now row 1; tapping the open category again
            // collapses it, leaving only the 2 category rows.
            click(list, 1, R.id.llInfo);                        // same category again closes it
            assertEquals(-1, adapter.getExpandedCategoryId());
            assertEquals(2, adapter.getItemCount());
        } finally {
            controller.pause().stop().destroy();
        }
    }

    // Job 22 (ads): with a native unit and interval 1, one ad row sits after category 1 only,
    // below its topics when it is open.
    @Test
    public void nativeAdRowsSitOnlyBetweenCategories() {
        // The ad settings are written before the activity is built, since the list is already
        // filled by the end of setup.
        ApplicationPrefs prefs = new ApplicationPrefs(context);
        prefs.setAdMobNative("native-unit");
        prefs.setNativeTimer(1);
        ActivityController<DuaCategoryActivity> controller =
                Robolectric.buildActivity(DuaCategoryActivity.class).setup();
        try {
            RecyclerView list = awaitList(controller.get(), R.id.rvDuaCategory);
            // Rows are category 1, the ad, then category 2.
            assertEquals(3, list.getAdapter().getItemCount());
            assertEquals(AD_ROW, list.getAdapter().getItemViewType(1));
            click(list, 0, R.id.llInfo);
            // Category 1's 4 topics go between it and the ad, so the ad moves to row 5 and
            // category 2 to row 6.
            assertEquals(7, list.getAdapter().getItemCount());
            assertEquals(AD_ROW, list.getAdapter().getItemViewType(5));
            assertEquals("From the Quran", text(list, 6, R.id.tvCategory));
        } finally {
            controller.pause().stop().destroy();
        }
    }

    // Job 23: a favourite set in one screen is stored and shown when the browse list returns.
    @Test
    public void favouriteToggleIsStoredAndShownOnReturn() {
        // The dua screen is only built here; its setup comes later, after browse is stopped, the
        // way a user moves from one screen to the next.
        ActivityController<DuaCategoryActivity> browse =
                Robolectric.buildActivity(DuaCategoryActivity.class).setup();
        ActivityController<DuaActivity> duas = Robolectric.buildActivity(DuaActivity.class,
                new Intent(context, DuaActivity.class).putExtra("topicId", 1)
                        .putExtra("topicName", "Eating"));
        try {
            RecyclerView browseList = awaitList(browse.get(), R.id.rvDuaCategory);
            ((DuaBrowseAdapter) browseList.getAdapter()).restoreExpandedState(1, 1);
            layout(browseList);
            assertEquals(R.drawable.ic_favorite_border, icon(browseList, 3));
            // Browse is paused and stopped but kept alive, so on restart it has to refresh its
            // icons from stored favourites.
            browse.pause().stop();

            duas.setup();
            RecyclerView duaList = awaitList(duas.get(), R.id.rvDuaCategory);
            click(duaList, 1, R.id.favoriteAction);             // dua 2
            assertEquals(R.drawable.ic_favorite, icon(duaList, 1));
            duas.pause().stop().destroy();

            // Back on browse after the dua screen is gone; row 3 (dua 2) must now show the filled
            // icon without any click on this screen.
            browse.restart().resume();
            layout(browseList);
            assertEquals(R.drawable.ic_favorite, icon(browseList, 3));
            click(browseList, 2, R.id.favoriteAction);          // dua 1 from the browse list
            assertEquals(R.drawable.ic_favorite, icon(browseList, 2));
            // Favourites come back ordered 1 then 2 even though dua 2 was set first.
            assertEquals(List.of(1, 2), ids(DuaRepository.getInstance(context).getFavoriteDuas()));
            click(browseList, 3, R.id.favoriteAction);          // and dua 2 off again
            assertEquals(List.of(1), ids(DuaRepository.getInstance(context).getFavoriteDuas()));
        } finally {
            browse.pause().stop().destroy();
        }
    }

    // Job 23: the menu opens the favourites screen, which lists favourites or its empty view and shares.
    @Test
    public void menuOpensFavouritesListingThemOrTheEmptyView() {
        ActivityController<DuaCategoryActivity> browse =
                Robolectric.buildActivity(DuaCategoryActivity.class).setup();
        try {
            // clickMenuItem returns whether the item was handled; the started intent is then
            // reused to build the favourites screen twice.
            assertTrue(shadowOf(browse.get()).clickMenuItem(R.id.action_dua_favorites));
            Intent started = shadowOf(browse.get()).getNextStartedActivity();
            assertEquals(DuaFavoriteActivity.class.getName(), started.getComponent().getClassName());

            ActivityController<DuaFavoriteActivity> empty =
                    Robolectric.buildActivity(DuaFavoriteActivity.class, started).setup();
            // With no favourites stored the list still gets an adapter, so awaitList returns, but
            // the empty view is shown in place of the list.
            RecyclerView list = awaitList(empty.get(), R.id.rvFavoriteDua);
            assertEquals(View.VISIBLE, empty.get().findViewById(R.id.empty).getVisibility());
            assertEquals(View.GONE, list.getVisibility());
            empty.pause().stop().destroy();

            DuaRepository repository = DuaRepository.getInstance(context);
            // Marks the only dua of topic 5 through the shared repository, which the second
            // favourites screen reads during setup.
            repository.setFavorite(repository.getDuasForTopic(5).get(0), true);
            ActivityController<DuaFavoriteActivity> listed =
                    Robolectric.buildActivity(DuaFavoriteActivity.class, started).setup();
            list = awaitList(listed.get(), R.id.rvFavoriteDua);
            assertEquals(View.GONE, listed.get().findViewById(R.id.empty).getVisibility());
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals("رَبِّ زِدْنِي عِلْمًا", text(list, 0, R.id.tvDua));
            assertEquals("Quran 20:114", text(list, 0, R.id.tvReference));
            Toolbar toolbar = listed.get().findViewById(R.id.toolbar);
            // The share action lives on the toolbar's own menu, so it is triggered through that
            // menu and must start an ACTION_SEND intent.
            toolbar.getMenu().performIdentifierAction(R.id.action_share, 0);
            assertEquals(Intent.ACTION_SEND, shadowOf(listed.get()).getNextStartedActivity().getAction());
            listed.pause().stop().destroy();
        } finally {
            browse.pause().stop().destroy();
        }
    }

    // Job 24: a category's topics by intent, then a topic's duas by intent.
    @Test
    public void topicScreenOpensTheDuasOfTheTappedTopic() {
        // Category 2 holds topics 4, 5 and 6, so its screen shows 3 rows and row 1 is topic 5.
        ActivityController<DuaTopicActivity> topics = Robolectric.buildActivity(DuaTopicActivity.class,
                new Intent(context, DuaTopicActivity.class).putExtra("categoryId", 2)
                        .putExtra("categoryName", "From the Quran")).setup();
        try {
            RecyclerView list = awaitList(topics.get(), R.id.rvDuaCategory);
            assertEquals("From the Quran",
                    ((TextView) topics.get().findViewById(R.id.toolbar_title)).getText().toString());
            assertEquals(3, list.getAdapter().getItemCount());
            click(list, 1, R.id.llInfo);
            Intent started = shadowOf(topics.get()).getNextStartedActivity();
            assertEquals(DuaActivity.class.getName(), started.getComponent().getClassName());
            // The topic id and name travel as intent extras; getIntExtra's default of 0 would show
            // up if the id extra were missing.
            assertEquals(5, started.getIntExtra("topicId", 0));
            assertEquals("Knowledge", started.getStringExtra("topicName"));

            ActivityController<DuaActivity> duas =
                    Robolectric.buildActivity(DuaActivity.class, started).setup();
            RecyclerView duaList = awaitList(duas.get(), R.id.rvDuaCategory);
            assertEquals("Knowledge",
                    ((TextView) duas.get().findViewById(R.id.toolbar_title)).getText().toString());
            assertEquals(1, duaList.getAdapter().getItemCount());
            // Topic 5 has one dua, and its number is counted from 1, not 0.
            assertEquals("1", text(duaList, 0, R.id.tvDuaNumber));
            duas.pause().stop().destroy();
        } finally {
            topics.pause().stop().destroy();
        }
    }

    // Repository: shared topics, unknown ids, favourites stored beyond the instance.
    @Test
    public void repositorySharesTopicsAndKeepsFavouritesAcrossInstances() throws Exception {
        // Topic 4 belongs to both categories, and unknown ids give empty lists.
        DuaRepository repository = DuaRepository.getInstance(context);
        assertTrue(topicIds(repository.getTopicsForCategory(1)).contains(4));
        assertTrue(topicIds(repository.getTopicsForCategory(2)).contains(4));
        assertTrue(repository.getTopicsForCategory(99).isEmpty());
        assertTrue(repository.getDuasForTopic(99).isEmpty());
        assertTrue(repository.getFavoriteDuas().isEmpty());

        // Topic 4's first dua is dua 7; setFavorite also updates the model object passed in, as
        // the next assertion shows.
        DuaModel dua = repository.getDuasForTopic(4).get(0);
        repository.setFavorite(dua, true);
        assertTrue(dua.isFavorite());
        // Clearing the private static instance field makes the next getInstance build a new
        // repository, so the favourite it reports has to come from storage, not from the old
        // object.
        Field instance = DuaRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        DuaRepository fresh = DuaRepository.getInstance(context);
        assertEquals(List.of(7), ids(fresh.getFavoriteDuas()));
        assertTrue(fresh.getDuasForTopic(4).get(0).isFavorite());
        // Topic 1's first dua (dua 1) was never marked, so only dua 7 reads back as a favourite.
        assertFalse(fresh.getDuasForTopic(1).get(0).isFavorite());
    }

    /**
     * Polls for up to 500 rounds: each round runs due main-looper tasks and, if the adapter is
     * still missing, sleeps 5 ms so work off the main thread can progress, capping the sleep near
     * 2.5 seconds. A final idle runs whatever the adapter's arrival posted, then the list is laid
     * out so rows can be looked up at once.
     */
    private static RecyclerView awaitList(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (list.getAdapter() == null) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // Turns an interrupt into a test failure instead of swallowing it.
                    throw new AssertionError(e);
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("list never loaded", list.getAdapter());
        layout(list);
        return list;
    }

    /**
     * Exact 1080 by 20000 pixel specs make the list tall enough to bind every row these tests
     * reach; rows outside the laid-out area would have no view holder.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /**
     * Lays out again on every call because clicks change the item count, then fails with the row
     * position if that row has no holder.
     */
    private static View row(RecyclerView list, int position, int viewId) {
        layout(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView.findViewById(viewId);
    }

    /**
     * Idles after the click so adapter changes and other work posted by the click handler are done
     * before the caller asserts.
     */
    private static void click(RecyclerView list, int position, int viewId) {
        row(list, position, viewId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(RecyclerView list, int position, int viewId) {
        return ((TextView) row(list, position, viewId)).getText().toString();
    }

    /**
     * Reads back the resource id the shown drawable was created from, through Robolectric's
     * drawable shadow, so it can be compared with R.drawable ids.
     */
    private static int icon(RecyclerView list, int position) {
        ImageView view = (ImageView) row(list, position, R.id.ivFavorite);
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Reduces models to ids so lists compare with List.of by value and in order.
     */
    private static List<Integer> ids(List<DuaModel> duas) {
        List<Integer> ids = new ArrayList<>();
        for (DuaModel dua : duas) ids.add(dua.getId());
        return ids;
    }

    private static List<Integer> topicIds(List<DuaTopicModel> topics) {
        List<Integer> ids = new ArrayList<>();
        for (DuaTopicModel topic : topics) ids.add(topic.getId());
        return ids;
    }
}
