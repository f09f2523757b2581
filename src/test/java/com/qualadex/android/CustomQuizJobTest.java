package com.qualadex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.qualadex.android.activity.HomeActivity;
import com.qualadex.android.activity.ViewActivity;
import com.qualadex.android.activity.ViewPagerActivity;
import com.qualadex.android.fragment.CustomQuizBuilderFragment;
import com.qualadex.android.fragment.CustomQuizListFragment;
import com.qualadex.android.fragment.QuestionContainerFragment;
import com.qualadex.android.fragment.ReviewFragment;
import com.qualadex.android.model.NavigationItemAsset;
import com.qualadex.android.model.PurchaseOrderAsset;
import com.qualadex.android.model.PurchaseReceiptAsset;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomQuizJobTest extends StandInTestBase {

    private HomeActivity mHome;

    @Before
    public void signInAndSync() {
        ShadowLog.stream = System.out;
        mHome = openHomeSignedIn();
        PurchaseOrderAsset free = AssetHelper.loadPurchaseOrderFree(mHome.getContentResolver());
        PurchaseReceiptAsset receipt = new PurchaseReceiptAsset();
        receipt.setPurchaseOrderId(free.getId());
        receipt.setPlatformReceipt("free-" + free.getId());
        receipt.setPlatform(mHome.getString(R.string.api_purchase_receipt_platform_android));
        receipt.setPaymentMethod(mHome.getString(R.string.api_purchase_receipt_payment_method_unknown));
        receipt.setPurchasedAt(System.currentTimeMillis());
        AssetHelper.saveState(mHome, receipt);
    }

    private static View row(View page, String text) {
        View view = findShown(page, text);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    @Test
    public void explore() {
        NavigationItemAsset myQuizzes = AssetHelper.loadNavigationItems(mHome.getContentResolver(), "custom_quiz").get(0);
        FragmentFactory.startDeeplinkNavigationItem(mHome, myQuizzes);
        ViewActivity list = Robolectric.buildActivity(ViewActivity.class, waitForNextActivity(mHome)).setup().get();
        waitFor(() -> findFragment(list, CustomQuizListFragment.class) != null
                && list.findViewById(R.id.btn_create_quiz).getVisibility() == View.VISIBLE);
        System.out.println("LIST");
        StudyJobTest.dump(list.getWindow().getDecorView(), "");
        list.findViewById(R.id.btn_create_quiz).performClick();
        Intent buildIntent = waitForNextActivity(list);
        ViewActivity builder = Robolectric.buildActivity(ViewActivity.class, buildIntent).setup().get();
        waitFor(() -> findFragment(builder, CustomQuizBuilderFragment.class) != null && shown(builder, "Neurology"));
        System.out.println("BUILDER");
        StudyJobTest.dump(builder.getWindow().getDecorView(), "");
        ((EditText) builder.findViewById(R.id.quiz_name)).setText("Nerves");
        row(builder.getWindow().getDecorView(), "Neurology").performClick();
        waitFor(() -> builder.findViewById(R.id.lbl_flip).isEnabled());
        builder.findViewById(R.id.lbl_flip).performClick();
        waitFor(builder::isFinishing);
        shadowOf(list).receiveResult(buildIntent, shadowOf(builder).getResultCode(), shadowOf(builder).getResultIntent());
        Intent quizIntent = waitForNextActivity(list);
        System.out.println("QUIZ " + quizIntent);
        ViewPagerActivity quiz = Robolectric.buildActivity(ViewPagerActivity.class, quizIntent).setup().get();
        for (int i = 0; i < 2; i++) {
            final int page = i;
            waitFor(() -> current(quiz) != null && current(quiz).getView() != null && ((ViewPager) quiz.findViewById(R.id.view_pager)).getCurrentItem() == page
                    && findShown(current(quiz).getView(), "Trochlear (IV)") != null);
            View front = current(quiz).getView();
            row(front, "Trochlear (IV)").performClick();
            front.findViewById(R.id.lbl_flip).performClick();
        }
        Intent reviewIntent = waitForNextActivity(quiz);
        System.out.println("REVIEW " + reviewIntent);
        ViewActivity review = Robolectric.buildActivity(ViewActivity.class, reviewIntent).setup().get();
        try { waitFor(() -> findFragment(review, ReviewFragment.class) != null && shown(review, "nothing")); } catch (AssertionError e) { }
        System.out.println("REVIEWSCREEN");
        StudyJobTest.dump(review.getWindow().getDecorView(), "");
        ViewActivity list2 = Robolectric.buildActivity(ViewActivity.class, list.getIntent()).setup().get();
        try { waitFor(() -> shown(list2, "nothing")); } catch (AssertionError e) { }
        System.out.println("LIST2");
        StudyJobTest.dump(list2.getWindow().getDecorView(), "");
    }

    private static QuestionContainerFragment current(ViewPagerActivity quiz) {
        ViewPager pager = quiz.findViewById(R.id.view_pager);
        return (QuestionContainerFragment) quiz.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + pager.getCurrentItem());
    }
}
