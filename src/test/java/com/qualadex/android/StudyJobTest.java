package com.qualadex.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.SplashActivity;
import com.qualadex.android.activity.UserAccountActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.FlashcardBackFragment;
import com.qualadex.android.fragment.FlashcardFrontFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.SignInFragment;
import com.qualadex.android.model.CategoryAsset;
import com.qualadex.android.model.FlashcardAsset;
import com.qualadex.android.model.FlashcardState;
import com.qualadex.android.model.FlashcardStatus;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;
import com.qualadex.android.sync.SyncContentAdapter;
import com.qualadex.android.sync.SyncUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StudyJobTest extends StandInTestBase {

    private HomeActivity mHome;

    @Before
    public void signInAndSync() {
        ShadowLog.stream = System.out;
        mHome = openHomeSignedIn();
        // The onboarding questionnaire gives a new user the free purchase order (QuestionnaireHelper does this).
        PurchaseOrderAsset free = AssetHelper.loadPurchaseOrderFree(mHome.getContentResolver());
        PurchaseReceiptAsset receipt = new PurchaseReceiptAsset();
        receipt.setPurchaseOrderId(free.getId());
        receipt.setPlatformReceipt("free-" + free.getId());
        receipt.setPlatform(mHome.getString(R.string.api_purchase_receipt_platform_android));
        receipt.setPaymentMethod(mHome.getString(R.string.api_purchase_receipt_payment_method_unknown));
        receipt.setPurchasedAt(System.currentTimeMillis());
        AssetHelper.saveState(mHome, receipt);
    }

    private <T extends FragmentActivity> T open(String destination, int resourceId, Class<T> screen) {
        NavigationItemAsset item = new NavigationItemAsset();
        item.setNavigationDestination(destination);
        item.setResourceId(resourceId);
        FragmentFactory.setFragment(mHome, item);
        Intent intent = waitForNextActivity(mHome);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static final String EYE_QUESTION = "Which cranial nerve moves the eye laterally?";

    /** The question on the page the pager shows. */
    private static QuestionContainerFragment currentQuestion(ViewPagerActivity study) {
        ViewPager pager = study.findViewById(R.id.view_pager);
        return (QuestionContainerFragment) study.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
    }

    /** Studies the Cranial Nerves flashcards up to the question on the eye's lateral movement. */
    private ViewPagerActivity openEyeQuestion() {
        ViewPagerActivity study = open("flashcard_category", 11, ViewPagerActivity.class);
        waitFor(() -> currentQuestion(study) != null && currentQuestion(study).getView() != null
                && findShown(currentQuestion(study).getView(), "Trochlear (IV)") != null);
        if (!shown(currentQuestion(study).getView(), EYE_QUESTION)) {
            currentQuestion(study).getView().findViewById(R.id.btn_next).performClick();
            waitFor(() -> currentQuestion(study).getView() != null && shown(currentQuestion(study).getView(), EYE_QUESTION)
                    && findShown(currentQuestion(study).getView(), "Trochlear (IV)") != null);
        }
        return study;
    }

    private static View row(View page, String text) {
        View view = findShown(page, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void wrongAnswerShowsTheRightOneAndIsStored() {
        ViewPagerActivity study = openEyeQuestion();
        QuestionContainerFragment question = currentQuestion(study);
        View front = question.getView();
        View submit = front.findViewById(R.id.lbl_flip);
        row(front, "Trochlear (IV)").performClick();
        waitFor(submit::isEnabled);
        submit.performClick();

        waitFor(() -> question.getChildFragmentManager().findFragmentById(R.id.container) instanceof FlashcardBackFragment
                && question.getView() != null && findShown(question.getView(), "Abducens (VI)") != null);
        View back = question.getView();
        assertEquals("Incorrect", ((TextView) back.findViewById(R.id.question_status)).getText().toString());
        assertEquals("Correct", row(back, "Abducens (VI)").findViewById(R.id.answer_status_holder).getContentDescription());
        assertEquals("Incorrect", row(back, "Trochlear (IV)").findViewById(R.id.answer_status_holder).getContentDescription());

        findShown(back, study.getString(R.string.filter_does_not_know)).performClick();
        FlashcardState state = (FlashcardState) AssetHelper.loadFlashcardState(study, null, 100, 11);
        System.out.println("STATE " + state.getCorrect() + " " + java.util.Arrays.toString(state.getAnswerIds()) + " " + state.getFlashcardStatusId() + " " + state.getId());
        for (FlashcardState st : AssetHelper.loadFlashcardStates(study.getContentResolver(), null, false, false)) {
            System.out.println("ST " + st.getFlashcardId() + " " + st.getCategoryId() + " " + st.getCorrect() + " " + java.util.Arrays.toString(st.getAnswerIds()) + " " + st.getFlashcardStatusId() + " " + st.getMobileCreatedAt());
        }
        assertEquals(Boolean.FALSE, state.getCorrect());
        assertArrayEquals(new int[] {1001}, state.getAnswerIds());
        assertEquals(FlashcardStatus.getInstance(study).red, state.getFlashcardStatusId());

        Menu menu = ((Toolbar) study.findViewById(R.id.toolbar)).getMenu();
        System.out.println("MENU " + menu);
        menu.performIdentifierAction(R.id.action_mark_importance, 0);
        FlashcardAsset card = new FlashcardAsset();
        card.setId(100);
        CategoryAsset category = new CategoryAsset();
        category.setId(11);
        waitFor(() -> !AssetHelper.loadBookmarkState(study, card, category).isDeleted());
    }

    @Test
    public void explore() {
        dumpCategories();
        ViewPagerActivity study = openEyeQuestion();
        QuestionContainerFragment question = currentQuestion(study);
        View front = question.getView();
        View submit = front.findViewById(R.id.lbl_flip);
        row(front, "Trochlear (IV)").performClick();
        submit.performClick();
        waitFor(() -> question.getChildFragmentManager().findFragmentById(R.id.container) instanceof FlashcardBackFragment
                && question.getView() != null && findShown(question.getView(), "Abducens (VI)") != null);
        findShown(question.getView(), study.getString(R.string.filter_does_not_know)).performClick();
        dumpCategories();
    }

    private void dumpCategories() {
        NavigationItemAsset quizzes = new NavigationItemAsset();
        quizzes.setNavigationDestination("flashcard_categories");
        quizzes.setResourceId(1);
        quizzes.setPurchased(true);
        FragmentFactory.setFragment(mHome, quizzes);
        Intent intent = waitForNextActivity(mHome);
        FragmentActivity view = Robolectric.buildActivity(com.qualadex.android.activity.ViewActivity.class, intent).setup().get();
        try { waitFor(() -> shown(view, "Cranial Nerves")); } catch (AssertionError e) { }
        System.out.println("CATEGORIES");
        dump(view.getWindow().getDecorView(), "");
    }

    @Test
    public void submitIsDisabledUntilAnAnswerIsChosen() {
        ViewPagerActivity study = openEyeQuestion();
        View front = currentQuestion(study).getView();
        assertFalse(front.findViewById(R.id.lbl_flip).isEnabled());
        row(front, "Oculomotor (III)").performClick();
        assertTrue(front.findViewById(R.id.lbl_flip).isEnabled());
    }

    static void dump(android.view.View v, String indent) {
        String text = v instanceof android.widget.TextView ? " '" + ((android.widget.TextView) v).getText() + "'" : "";
        String id = "";
        try { id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : ""; } catch (RuntimeException e) { }
        System.out.println(indent + v.getClass().getSimpleName() + " " + id + " vis=" + v.getVisibility() + " en=" + v.isEnabled() + text);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
