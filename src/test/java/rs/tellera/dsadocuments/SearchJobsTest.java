package rs.tellera.dsadocuments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Jobs 4 and 5: the request search on the main screen and its filter sheet, against the
 * stand-in DSA API. Marko's point of sale 101 has FR-1001 (2 days old), FR-1002 (10 days,
 * product 2, goods 21) and FR-1003 (45 days, product 2, goods 22).
 */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest extends TestSupport {

    static List<String> rows(MainActivity main, int textView) {
        RecyclerView list = main.findViewById(R.id.recyclerView);
        waitUntil(() -> list.getAdapter() != null && main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(textView)).getText().toString());
        }
        return rows;
    }

    private FilterSheet openFilter(MainActivity main) {
        menu(main, R.id.action_filter);
        return shownFilter(main);
    }

    private FilterSheet shownFilter(MainActivity main) {
        waitUntil(() -> main.getSupportFragmentManager().findFragmentByTag("TAG") != null
                && main.getSupportFragmentManager().findFragmentByTag("TAG").getView() != null);
        return (FilterSheet) main.getSupportFragmentManager().findFragmentByTag("TAG");
    }

    private void waitForReload(MainActivity main, FilterSheet sheet) {
        waitUntil(() -> !sheet.isAdded() && main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void resumeListsTheAgentsRequestsOfTheLast30Days() {
        MainActivity main = signIn("marko", "111111");
        assertEquals(List.of("Milan Milić   0101990710006", "Ivana Ilić   1502985715008"), rows(main, R.id.textView1));
        assertEquals("Upload dokumentacije", rows(main, R.id.textView3).get(0));
        assertEquals("9001", rows(main, R.id.textView4).get(0));
        assertTrue(rows(main, R.id.textView2).get(1).matches("\\d\\d\\.\\d\\d\\.\\d{4}"));
    }

    @Test
    public void superCoordinatorSeesEveryAgentsRequests() {
        MainActivity main = signIn("ana", "444444");
        assertEquals(List.of("Milan Milić   0101990710006", "Ivana Ilić   1502985715008", "Dragan Dragić   3112980710030"), rows(main, R.id.textView1));
    }

    @Test
    public void swipeWithARejectedTokenShowsNotSignedIn() throws Exception {
        MainActivity main = signIn("marko", "111111");
        rows(main, R.id.textView1);
        SessionSingleton.getInstance(app).saveToken("expired");
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.findViewById(R.id.swipeRefresh))).onRefresh();
        assertEquals(app.getString(R.string.not_signed_in_401), waitForPopup());
    }

    @Test
    public void productAndGoodsFilterThenReset() {
        MainActivity main = signIn("marko", "111111");
        rows(main, R.id.textView1);
        FilterSheet sheet = openFilter(main);
        Spinner products = sheet.getView().findViewById(R.id.tip_ugovora_spinner);
        Spinner goods = sheet.getView().findViewById(R.id.roba_spinner);
        waitUntil(() -> products.getCount() == 3);
        products.setSelection(2);
        waitUntil(() -> goods.getCount() == 3);
        // The spinner may report the product twice, and each report reloads the goods.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals("Frižider", goods.getItemAtPosition(2));
        goods.setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        sheet.getView().findViewById(R.id.done_button).performClick();
        assertEquals("Nema rezlutata za izabrane parametre", waitForPopup());

        View reopened = openFilter(main).getView();
        assertEquals(2, ((Spinner) reopened.findViewById(R.id.tip_ugovora_spinner)).getSelectedItemPosition());
        reopened.findViewById(R.id.reset_button).performClick();
        assertEquals(0, ((Spinner) reopened.findViewById(R.id.tip_ugovora_spinner)).getSelectedItemPosition());
        waitForReload(main, sheet);
        assertEquals(2, rows(main, R.id.textView1).size());
    }

    @Test
    public void filterOpenWhileTheScreenIsRecreated() {
        MainActivity main = signIn("marko", "111111");
        rows(main, R.id.textView1);
        openFilter(main);
        MainActivity recreated = (MainActivity) started.get(main).recreate().get();
        FilterSheet sheet = shownFilter(recreated);
        sheet.getView().findViewById(R.id.done_button).performClick();
        waitForReload(recreated, sheet);
        assertEquals(2, rows(recreated, R.id.textView1).size());
    }

    @Test
    public void datePickerWidensTheRangeAndJmbgIsChecked() {
        MainActivity main = signIn("marko", "111111");
        rows(main, R.id.textView1);
        FilterSheet sheet = openFilter(main);
        EditText from = sheet.getView().findViewById(R.id.datum_od_edit_text);
        from.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -50);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String expected = c.get(Calendar.DAY_OF_MONTH) + "." + (c.get(Calendar.MONTH) + 1) + "." + c.get(Calendar.YEAR) + ".";
        waitUntil(() -> from.getText().toString().equals(expected));

        EditText jmbg = sheet.getView().findViewById(R.id.jmbg_edit_text);
        jmbg.setText("3102990710006");
        sheet.getView().findViewById(R.id.done_button).performClick();
        assertEquals(app.getString(R.string.neispravan_jmbg), ((TextInputLayout) sheet.getView().findViewById(R.id.jmbg_layout)).getError());
        assertTrue(sheet.isAdded());

        jmbg.setText("2003975710012");
        sheet.getView().findViewById(R.id.done_button).performClick();
        waitForReload(main, sheet);
        assertEquals(List.of("Zoran Zorić   2003975710012"), rows(main, R.id.textView1));

        View reopened = openFilter(main).getView();
        ((EditText) reopened.findViewById(R.id.jmbg_edit_text)).setText("0101990710099");
        reopened.findViewById(R.id.done_button).performClick();
        assertEquals("Nema rezlutata za izabrane parametre", waitForPopup());
    }
}
