/*
 * Shows game statistics in three tabs (overall, hands, ratings), each filtered by a date range and
 * an opponent. Tab, range and spinner controls set the fields rangeStart, rangeEnd,
 * selectedPlayerId and percentMode, and then refreshStats starts one DataRequestTask per stat
 * number. Each task reads those fields on a background thread through queryStatValue and passes
 * the number to displayStat, which formats it and writes it into the view that getViewIdForStat
 * picks. GetPlayerListTask fills the opponent spinner and posts the adapter to the UI thread
 * through a Handler. The chosen date range is saved in GameSettings, and selectTab reapplies it
 * each time a tab is built.
 */
package com.telvorix.ginrummyandroid.activities;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.iab.BaseBannerActivity;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class StatsActivity extends BaseBannerActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Text colors for the date-range buttons: colorSelected marks the active range and
     * colorUnselected the other three.
     */
    private static final int colorSelected = Color.parseColor("#fffee4b8");
    private static final int colorUnselected = Color.parseColor("#ffaa7c2d");

    /**
     * Time window in epoch milliseconds passed to every date-filtered query, set by
     * selectDateRange or by the custom date dialog.
     */
    private long rangeStart;
    private long rangeEnd;
    /**
     * When true, hand stats 21–26 are requested and shown as percentages rather than counts;
     * btnNumberOrPercent toggles it.
     */
    private boolean percentMode;
    /**
     * Opponent filter for queries; -1 means all opponents, matching the entry GetPlayerListTask
     * inserts at index 0.
     */
    private int selectedPlayerId;
    /**
     * Opponent ids aligned by position with the spinner's names, so onItemSelected can map a
     * position to an id; null until GetPlayerListTask has run.
     */
    private ArrayList<Integer> playerIds;
    /**
     * 0 = stats, 1 = hands, 2 = ratings; it starts at the field default 0, which is what onCreate
     * passes to selectTab.
     */
    private int currentTab;
    private FrameLayout containerLayout;
    private Spinner opponentSpinner;
    /**
     * Spinner position of the chosen opponent, reapplied when the adapter is rebuilt after a tab
     * switch.
     */
    private int selectedPosition;
    /**
     * Set just before a new adapter is attached, so that the next onItemSelected call is dropped
     * instead of being taken as a user choice.
     */
    private boolean ignoreSpinnerSelection;

    /**
     * Loads opponent ids and names off the UI thread and rebuilds the spinner adapter on the
     * thread that owns the Handler passed as params[0].
     */
    private class GetPlayerListTask extends AsyncTask<Handler, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(final Handler... params) {

            AndroidData db = new AndroidData(StatsActivity.this);

            if (db.open()) {

                // Prepends -1 so that the ids stay aligned with the names list, whose first entry
                // is the "all opponents" label.
                final ArrayList<Integer> playerIdsLocal = db.getOpponentIds();
                playerIdsLocal.add(0, -1);

                final ArrayList<String> opponentNames = db.getOpponentNames();
                opponentNames.add(0, getResources().getString(R.string.all_opponents));

                // Assigned before the Runnable is posted, so by the time the posted code attaches
                // the selection listener the id list matches the new adapter.
                playerIds = playerIdsLocal;

                params[0].post(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped when the current layout yields no spinner; the lists are then
                        // built but never shown.
                        if (opponentSpinner != null) {
                            // The adapter change and the listener attachment lead to a callback
                            // for the initial position; this flag makes onItemSelected drop that
                            // next call.
                            ignoreSpinnerSelection = true;
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(StatsActivity.this,
                                                                                    R.layout.stats_spinnertext,
                                                                                    opponentNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            opponentSpinner.setAdapter(adapter);
                            // Restores the earlier opponent after a tab switch. It is skipped for
                            // "all opponents", which is position 0 anyway, and when the list has
                            // shrunk: selectedPosition 3 with only three names (0..2) leaves the
                            // spinner at 0.
                            if (selectedPlayerId != -1 && selectedPosition < opponentNames.size()) {
                                opponentSpinner.setSelection(selectedPosition);
                            }
                            opponentSpinner.setOnItemSelectedListener(StatsActivity.this);
                        }
                    }
                });

                // Called only after open() succeeded, the same pairing as in queryStatValue.
                db.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /**
     * Fills the database with ten generated games, each with five hands, dated up to 99 days back.
     */
    private class FakeDataTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... voids) {

            AndroidData db = new AndroidData(activity);

            if (db.open()) {

                for (int i = 0; i < 10; i++) {
                    insertFakeRecord(db);
                }
            }

            return null;
        }

        StatsActivity activity;
        private void insertFakeRecord(AndroidData db) {

            // Seeded with the current time in milliseconds.
            Random random = new Random(System.currentTimeMillis());
            final long gameId = db.insertGame();
            int score1 = 0;
            int score2 = 0;
            // gtype is 0, 1 or 2, the range covered by the Type0, Type1 and Type2 queries.
            final int gtype = random.nextInt(3);
            final String me = GameSettings.getUsername(activity);
            final String opp = randomName();
            score1 = random.nextInt(500);
            score2 = random.nextInt(500);
            // 1 when score1 is strictly higher and 2 otherwise, so ties give 2.
            final int outcome = randomOutcome(score1, score2);
            // playerRating falls in 500..699, opponentRating in 200..399 and daysAgo in 0..99.
            final int playerRating = random.nextInt(200) + 500;
            final int opponentRating = random.nextInt(200) + 200;
            final long now = System.currentTimeMillis();
            final int daysAgo = random.nextInt(100);

            // Backdates the game by daysAgo whole days; the 24L keeps the product in long, so
            // daysAgo 3 subtracts 259,200,000 ms.
            db.updateGame(gameId, gtype, me, opp, score1, score2, outcome, playerRating, opponentRating, now - (daysAgo * (24L * 60 * 60 * 1000)));

            for (int i = 0; i < 5; i++) {
                int score = random.nextInt(60);
                Object[] params = new Object[]{gameId,
                        score,
                        score,
                        randomResult(score, score)};
                db.insertHand(params);
            }
        }

        /**
         * Returns 1..3 when score1 > score2 and 4..6 otherwise.
         */
        private Object randomResult(int score1, int score2) {
            Random random = new Random();

            if (score1 > score2) {
                return 1 + random.nextInt(3);
            } else {
                return 4 + random.nextInt(3);
            }

        }

        /**
         * Picks one of five fixed names with equal chance.
         */
        private String randomName() {
            final Random r = new Random();
            final ArrayList<String> namesList = new ArrayList<String>();
            namesList.add("Aiden");
            namesList.add("Yancy");
            namesList.add("Mercedes");
            namesList.add("Carter");
            namesList.add("Finn");
            return namesList.get(r.nextInt(namesList.size()));
        }

        private int randomOutcome(int score1, int score2) {
            return score1 > score2 ? 1 : 2;
        }

    }

    /**
     * Runs one stat query off the UI thread and returns {statNumber, value} so that onPostExecute
     * knows which view to fill.
     */
    private class DataRequestTask extends AsyncTask<Integer, Void, Integer[]> {

        @Override
        protected Integer[] doInBackground(Integer... params) {
            int value = queryStatValue(params[0]);
            return new Integer[]{params[0], value};
        }

        @Override
        protected void onPostExecute(Integer[] values) {
            displayStat(values[0], values[1]);
            super.onPostExecute(values);
        }
    }

    /**
     * Shows "..." in the stat's view, then queues the query. If the view is not in the current
     * layout, findViewById returns null and setText throws, so the catch skips the query for that
     * stat.
     */
    private void requestStat(int statNumber) {
        try {
            final int viewId = getViewIdForStat(statNumber);
            TextView view = (TextView) findViewById(viewId);
            view.setText("...");
            new DataRequestTask().execute(statNumber);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Replaces the container's content with the tab's layout and then rewires the controls found
     * in it. The spinner, tab buttons and date-range buttons are looked up again after every
     * inflate because the old views were removed. The listener calls have no null check, so each
     * of the three layouts must contain those buttons. A value outside 0..2 leaves the container
     * as it was.
     */
    private void selectTab(int selectedTab) {
        currentTab = selectedTab;

        switch (currentTab) {
            case 0:
                containerLayout.removeAllViews();
                LayoutInflater.from(this).inflate(R.layout.stats, containerLayout, true);
                findViewById(R.id.btnStats).setBackgroundResource(R.drawable.tabselected);
                findViewById(R.id.btnHands).setBackgroundResource(R.drawable.tab);
                findViewById(R.id.btnRating).setBackgroundResource(R.drawable.tab);
                break;
            case 1:
                containerLayout.removeAllViews();
                LayoutInflater.from(this).inflate(R.layout.stats_hands, containerLayout, true);
                findViewById(R.id.btnHands).setBackgroundResource(R.drawable.tabselected);
                findViewById(R.id.btnStats).setBackgroundResource(R.drawable.tab);
                findViewById(R.id.btnRating).setBackgroundResource(R.drawable.tab);
                // The number/percent toggle is wired only here, in the hands layout's case.
                findViewById(R.id.btnNumberOrPercent).setOnClickListener(this);
                break;
            case 2:
                containerLayout.removeAllViews();
                LayoutInflater.from(this).inflate(R.layout.stats_ratings, containerLayout, true);
                findViewById(R.id.btnRating).setBackgroundResource(R.drawable.tabselected);
                findViewById(R.id.btnStats).setBackgroundResource(R.drawable.tab);
                findViewById(R.id.btnHands).setBackgroundResource(R.drawable.tab);
                break;
        }

        opponentSpinner = (Spinner) findViewById(R.id.SpinnerOpponentsStats);
        // The Handler is created here on the UI thread, so the task's posted Runnable runs there.
        new GetPlayerListTask().execute(new Handler[]{new Handler()});

        findViewById(R.id.btnStats).setOnClickListener(this);
        findViewById(R.id.btnHands).setOnClickListener(this);
        findViewById(R.id.btnRating).setOnClickListener(this);

        findViewById(R.id.btnDateRange1).setOnClickListener(this);
        findViewById(R.id.btnDateRange2).setOnClickListener(this);
        findViewById(R.id.btnDateRangeCustom).setOnClickListener(this);
        findViewById(R.id.btnDateRangeAll).setOnClickListener(this);

        // Reapplies the saved range (default 0, all time) to the newly inflated buttons' colors
        // and to rangeStart/rangeEnd before the stats are requested.
        selectDateRange(GameSettings.getStatsDateRange(this, 0));

        refreshStats();
    }

    /**
     * Sets rangeStart/rangeEnd for the choice (0 all time, 1 last 7 days, 2 last 210 days, 3 saved
     * custom range), highlights its button and saves the choice. Any other value leaves the range
     * and colors unchanged but is still saved.
     */
    private void selectDateRange(int dateRange) {
        final long now = System.currentTimeMillis();
        switch (dateRange) {
            case 0:
                rangeStart = 0;
                rangeEnd = now;
                ((Button) findViewById(R.id.btnDateRangeAll)).setTextColor(colorSelected);
                ((Button) findViewById(R.id.btnDateRange1)).setTextColor(colorUnselected);
                ((Button) findViewById(R.id.btnDateRange2)).setTextColor(colorUnselected);
                ((Button) findViewById(R.id.btnDateRangeCustom)).setTextColor(colorUnselected);
                break;
            case 1:
                // 7 days is 604,800,000 ms, which fits in an int.
                rangeStart = now - (7 * 24 * 60 * 60 * 1000);
                rangeEnd = now;
                ((Button) findViewById(R.id.btnDateRange1)).setTextColor(colorSelected);
                ((Button) findViewById(R.id.btnDateRangeAll)).setTextColor(colorUnselected);
                ((Button) findViewById(R.id.btnDateRange2)).setTextColor(colorUnselected);
                ((Button) findViewById(R.id.btnDateRangeCustom)).setTextColor(colorUnselected);
                break;
            case 2:
                // 210 days is 18,144,000,000 ms, beyond int range, so the L suffix makes the
                // product long.
                rangeStart = now - (210L * 24 * 60 * 60 * 1000);
                rangeEnd = now;
                ((Button) findViewById(R.id.btnDateRange2)).setTextColor(colorSelected);
                ((Button) findViewById(R.id.btnDateRange1)).setTextColor(colorUnselected);
                ((Button) findViewById(R.id.btnDateRangeAll)).setTextColor(colorUnselected);
                ((Button) findViewById(R.id.btnDateRangeCustom)).setTextColor(colorUnselected);
                break;
            case 3:
                // The custom range comes from settings, with 0 and now passed as the defaults.
                rangeStart = GameSettings.getStatsStartTime(this, 0);
                rangeEnd = GameSettings.getStatsEndTime(this, now);
                ((Button) findViewById(R.id.btnDateRangeCustom)).setTextColor(colorSelected);
                ((Button) findViewById(R.id.btnDateRange2)).setTextColor(colorUnselected);
                ((Button) findViewById(R.id.btnDateRange1)).setTextColor(colorUnselected);
                ((Button) findViewById(R.id.btnDateRangeAll)).setTextColor(colorUnselected);
                break;
        }
        GameSettings.setStatsDateRange(this, dateRange);
    }

    /**
     * Each stat number gets its own DataRequestTask and its own database open and close. The
     * numbers for each tab match the views in that tab's layout and the cases in queryStatValue
     * and getViewIdForStat.
     */
    private void refreshStats() {

        switch (currentTab) {
            case 0:
                requestStat(1);
                requestStat(2);
                requestStat(3);
                requestStat(4);
                requestStat(5);
                requestStat(6);
                requestStat(7);
                requestStat(8);
                requestStat(9);
                requestStat(10);
                requestStat(11);
                requestStat(12);
                requestStat(13);
                requestStat(14);
                requestStat(15);
                requestStat(16);
                requestStat(17);
                requestStat(18);
                requestStat(19);
                requestStat(20);
                break;
            case 1:
                requestStat(21);
                requestStat(22);
                requestStat(23);
                requestStat(24);
                requestStat(25);
                requestStat(26);
                break;
            case 2:
                requestStat(27);
                requestStat(28);
                requestStat(29);
                requestStat(30);
                break;

        }

    }


    /**
     * Opens two date pickers in turn. The start picker stores rangeStart and then shows the end
     * picker, which stores rangeEnd and refreshes. Both pickers open on today's date. Cancelling
     * the start picker keeps the range that selectDateRange(3) loaded.
     */
    private void showCustomDateDialog() {

        DatePickerDialog dateDialog = new DatePickerDialog(StatsActivity.this, new DatePickerDialog.OnDateSetListener() {

            // Lets the start handler run only once per dialog, so a repeated onDateSet call cannot
            // open a second end picker.
            boolean startPicked = false;

            @Override
            public void onDateSet(final DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (startPicked) {
                    return;
                }
                startPicked = true;
                rangeStart = dateToMillis(year, monthOfYear, dayOfMonth);
                // Moves the start back one full day: picking the 10th at 15:00 gives the 9th at
                // 15:00, which is earlier than any time on the chosen day.
                rangeStart = rangeStart - (24 * 60 * 60 * 1000);
                GameSettings.setStatsStartTime(getApplicationContext(), rangeStart);

                DatePickerDialog dateDialog2 = new DatePickerDialog(StatsActivity.this, new DatePickerDialog.OnDateSetListener() {

                    boolean endPicked = false;

                    @Override
                    public void onDateSet(final DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        if (endPicked) {
                            return;
                        }
                        endPicked = true;

                        // rangeEnd keeps the current time of day on the chosen date (see
                        // dateToMillis), so games later that day than this time fall outside the
                        // range.
                        rangeEnd = dateToMillis(year, monthOfYear, dayOfMonth);
                        GameSettings.setStatsEndTime(getApplicationContext(), rangeEnd);
                        refreshStats();
                    }
                }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
                dateDialog2.setMessage(getString(R.string.select_end_date));
                dateDialog2.show();
            }
        }, Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        dateDialog.setMessage(getString(R.string.select_start_date));
        dateDialog.show();
    }

    /**
     * Every click, whatever its id, ends in refreshStats so that the shown values match the new
     * tab, range or display mode.
     */
    @Override
    public void onClick(View v) {

        final int id = v.getId();
        if (id == R.id.btnStats) {
            selectTab(0);
        } else if (id == R.id.btnHands) {
            selectTab(1);
        } else if (id == R.id.btnRating) {
            selectTab(2);
        } else if (id == R.id.btnDateRange1) {
            selectDateRange(1);
        } else if (id == R.id.btnDateRange2) {
            selectDateRange(2);
        } else if (id == R.id.btnDateRangeCustom) {
            // Loads the saved custom range before the dialog opens, so the stats refresh with it
            // now and again once an end date is picked.
            selectDateRange(3);
            showCustomDateDialog();
        } else if (id == R.id.btnDateRangeAll) {
            selectDateRange(0);
        } else if (id == R.id.btnNumberOrPercent) {
            // Only the hands layout wires this button; the refresh below then re-requests stats
            // 21–26 in the new mode.
            percentMode = !percentMode;
        }

        refreshStats();

    }

    /**
     * Loads the shell layout with the tab container and sets default filters (all time, all
     * opponents, percent mode), then builds the first tab. selectTab then replaces the range with
     * the saved choice.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_stats_empty);

        containerLayout = (FrameLayout) findViewById(R.id.container);

        rangeStart = 0;
        rangeEnd = System.currentTimeMillis();
        percentMode = true;
        selectedPlayerId = -1;

        selectTab(currentTab);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Maps the spinner position to an opponent id through playerIds, where position 0 gives -1
     * (all opponents), and refreshes.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Drops the one callback caused by rebuilding the adapter, so selectedPosition and
        // selectedPlayerId stay as they were.
        if (ignoreSpinnerSelection) {
            ignoreSpinnerSelection = false;
            return;
        }
        selectedPosition = position;
        selectedPlayerId = playerIds.get(position);
        refreshStats();
    }

    /**
     * Runs on a background thread and reads the filter fields as they are at that moment. Returns
     * 0 if the database cannot be opened or the stat number is unknown. Stat 27 comes from
     * settings but is still read only after a successful open, and stats 28–30 ignore the opponent
     * filter.
     */
    private int queryStatValue(int statNumber) {
        int value = 0;

        AndroidData db = new AndroidData(this);


        if (db.open()) {
            switch (statNumber) {
                case 1:
                    value = db.countCompletedGames(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 2:
                    value = db.countWins(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 3:
                    value = db.winPercent(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 4:
                    value = db.maxScore(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 5:
                    value = db.avgScore(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 6:
                    value = db.countCompletedType0Games(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 7:
                    value = db.countType0Wins(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 8:
                    value = db.winPercentType0(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 9:
                    value = db.maxType0Score(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 10:
                    value = db.avgType0Score(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 11:
                    value = db.countCompletedType1Games(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 12:
                    value = db.countType1Wins(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 13:
                    value = db.winPercentType1(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 14:
                    value = db.maxType1Score(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 15:
                    value = db.avgType1Score(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 16:
                    value = db.countCompletedType2Games(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 17:
                    value = db.countType2Wins(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 18:
                    value = db.winPercentType2(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 19:
                    value = db.maxType2Score(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 20:
                    value = db.avgType2Score(rangeStart, rangeEnd, selectedPlayerId);
                    break;
                case 21:
                    // percentMode is passed through, and displayStat formats the result as a
                    // percentage when it is set.
                    value = db.countHandsWon(rangeStart, rangeEnd, 2, percentMode, selectedPlayerId);
                    break;
                case 22:
                    value = db.countHandsWon(rangeStart, rangeEnd, 6, percentMode, selectedPlayerId);
                    break;
                case 23:
                    value = db.countHandsWon(rangeStart, rangeEnd, 1, percentMode, selectedPlayerId);
                    break;
                case 24:
                    value = db.countHandsWon(rangeStart, rangeEnd, 5, percentMode, selectedPlayerId);
                    break;
                case 25:
                    value = db.countHandsWon(rangeStart, rangeEnd, 3, percentMode, selectedPlayerId);
                    break;
                case 26:
                    value = db.countHandsWon(rangeStart, rangeEnd, 4, percentMode, selectedPlayerId);
                    break;
                case 27:
                    value = GameSettings.getPlayerRating(this);
                    break;
                case 28:
                    value = db.avgRating(rangeStart, rangeEnd);
                    break;
                case 29:
                    value = db.maxRating(rangeStart, rangeEnd);
                    break;
                case 30:
                    value = db.minRating(rangeStart, rangeEnd);
                    break;
            }
            db.close();
        }

        return value;
    }

    /**
     * Formats a stat value and shows it in the matching text view
     *
     * @param statNumber
     * @param value
     */
    private void displayStat(int statNumber, int value) {
        String displayValue = Integer.toString(value);

        switch (statNumber) {
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
                // Hand stats 21–26 become percentages only in percent mode; otherwise the raw
                // count stays.
                if (percentMode) {
                    NumberFormat format = NumberFormat.getPercentInstance();
                    displayValue = format.format((double) value / 100.0);
                }
                break;
        }

        switch (statNumber) {
            // Win percentages 3, 8, 13 and 18 are always shown as percentages, whatever
            // percentMode is.
            case 3:
            case 8:
            case 13:
            case 18:
                NumberFormat format = NumberFormat.getPercentInstance();
                displayValue = format.format((double) value / 100.0);
                break;
        }


        final int viewId = getViewIdForStat(statNumber);
        TextView view = (TextView) findViewById(viewId);
        // The view can be missing if the tab changed while the query ran; the result is then
        // dropped.
        if (view != null) {
            view.setText(displayValue);
        }
    }

    /**
     * Calendar.set changes only the date fields, so the result keeps the current hour, minute,
     * second and millisecond; monthOfYear is zero-based, as in Calendar and DatePicker.
     */
    private long dateToMillis(int year, int monthOfYear, int dayOfMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, monthOfYear, dayOfMonth);
        return cal.getTimeInMillis();
    }

    /**
     * Maps a stat number to its TextView id; 1 and any unmapped number fall back to
     * textAllPlayedNumber.
     */
    private int getViewIdForStat(int statNumber) {
        int viewId = R.id.textAllPlayedNumber;
        switch (statNumber) {
            case 2:
                viewId = R.id.textAllWonNumber;
                break;
            case 3:
                viewId = R.id.textAllPercentNumber;
                break;
            case 4:
                viewId = R.id.textAllHighNumber;
                break;
            case 5:
                viewId = R.id.textAllAverageNumber;
                break;
            case 6:
                viewId = R.id.textTradPlayedNumber;
                break;
            case 7:
                viewId = R.id.textTradWonNumber;
                break;
            case 8:
                viewId = R.id.textTradPercentNumber;
                break;
            case 9:
                viewId = R.id.textTradHighNumber;
                break;
            case 10:
                viewId = R.id.textTradAverageNumber;
                break;
            case 11:
                viewId = R.id.textSimpPlayedNumber;
                break;
            case 12:
                viewId = R.id.textSimpWonNumber;
                break;
            case 13:
                viewId = R.id.textSimpPercentNumber;
                break;
            case 14:
                viewId = R.id.textSimpHighNumber;
                break;
            case 15:
                viewId = R.id.textSimpAverageNumber;
                break;
            case 16:
                viewId = R.id.textTourPlayedNumber;
                break;
            case 17:
                viewId = R.id.textTourWonNumber;
                break;
            case 18:
                viewId = R.id.textTourPercentNumber;
                break;
            case 19:
                viewId = R.id.textTourHighNumber;
                break;
            case 20:
                viewId = R.id.textTourAverageNumber;
                break;
            case 21:
                viewId = R.id.textPlayerKnockedNumber;
                break;
            case 22:
                viewId = R.id.textPlayerUnderknockedNumber;
                break;
            case 23:
                viewId = R.id.textPlayerGinNumber;
                break;
            case 24:
                viewId = R.id.textOpponentKnockedNumber;
                break;
            case 25:
                viewId = R.id.textOpponentUnderknockedNumber;
                break;
            case 26:
                viewId = R.id.textOpponentGinNumber;
                break;
            case 27:
                viewId = R.id.textRatingCurrentNumber;
                break;
            case 28:
                viewId = R.id.textRatingAverageNumber;
                break;
            case 29:
                viewId = R.id.textRatingHighNumber;
                break;
            case 30:
                viewId = R.id.textRatingLowNumber;
                break;
        }
        return viewId;
    }
}
