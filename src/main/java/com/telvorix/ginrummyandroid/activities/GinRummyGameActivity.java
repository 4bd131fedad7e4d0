/*
 * Runs a gin rummy match on screen. The base activity hands over a loaded game in onGameLoaded,
 * and this activity registers itself as all of that game's listeners, binds the game to the
 * GameView and drives it with a new AndroidGameThread. The game reports back through onGameEvent,
 * notifyMessage, notifyViewUpdate and showToast, and view work is moved onto the UI thread with
 * runOnUiThread or a static Handler. Finished hands and games, and new game ids, are written
 * through AndroidData in AsyncTasks. onPause stops the thread, turns open dialogs into queued game
 * actions and nulls game and gameView, and onResume rebuilds the view wiring.
 */
package com.telvorix.ginrummyandroid.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.telvorix.ads.banners.BannerManager;
import com.telvorix.ads.banners.SessionDurationTracker;
import com.telvorix.ads.interstitials.AdListener;
import com.telvorix.ads.interstitials.InterstitialManager;
import com.telvorix.androidgamesdk.AndroidGame;
import com.telvorix.androidgamesdk.AndroidGameThread;
import com.telvorix.androidgamesdk.Constants;
import com.telvorix.androidgamesdk.DialogData;
import com.telvorix.androidgamesdk.UserInterface;
import com.telvorix.androidgamesdk.activities.BaseGameActivity;
import com.telvorix.androidgamesdk.activities.ConfigHolder;
import com.telvorix.androidgamesdk.activities.CustomDialog;
import com.telvorix.androidgamesdk.activities.CustomDialog.CustomDialogManager;
import com.telvorix.androidgamesdk.activities.GameApp;
import com.telvorix.androidgamesdk.activities.GameConfig;
import com.telvorix.androidgamesdk.listeners.ListenerBundle;
import com.telvorix.androidgamesdk.listeners.MessageListener;
import com.telvorix.androidgamesdk.listeners.ViewUpdateListener;
import com.telvorix.androidgamesdk.service.GameService;
import com.telvorix.androidgamesdk.views.GameView;
import com.telvorix.ginrummy.R;
import com.telvorix.ginrummyandroid.AndroidData;
import com.telvorix.ginrummyandroid.GinRummyGame;
import com.telvorix.ginrummyandroid.GinRummyHand;
import com.telvorix.ginrummyandroid.GinRummyScore;
import com.telvorix.ginrummyandroid.ai.GinRummyOpponent;
import com.telvorix.ginrummyandroid.analytics.Analytics;
import com.telvorix.ginrummyandroid.analytics.GameType;
import com.telvorix.ginrummyandroid.iab.IabUtils;
import com.telvorix.ginrummyandroid.iab.InAppBilling;
import com.telvorix.ginrummyandroid.service.GinRummyGameService;
import com.telvorix.ginrummyandroid.views.AdContainerLayout;
import com.telvorix.ginrummyandroid.views.EndOfGameBonusDialog;
import com.telvorix.ginrummyandroid.views.EndOfGameDialog;
import com.telvorix.ginrummyandroid.views.EndOfHandDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentLostDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRematchDialog;
import com.telvorix.ginrummyandroid.views.EndOfTournamentRoundDialog;
import com.telvorix.ginrummyandroid.views.ScoreCardDialog;

import org.koin.java.KoinJavaComponent;

import java.util.ArrayList;

/**
 * Acts as click handler, dialog manager, view-update, user-interface, message and billing listener
 * at once, so every callback the game or billing makes arrives on this one instance and shares its
 * fields.
 */
public class GinRummyGameActivity extends BaseGameActivity implements OnClickListener,
        CustomDialogManager, ViewUpdateListener, UserInterface, MessageListener, InAppBilling.Listener {

    /**
     * Current sort mode from 0 to 6, stored as "pref_sort". Even values sort forward and odd
     * values sort in reverse, and 6 is manual, which turns auto sort off. In AI matches setupViews
     * never reads the preference, so the field keeps its default of 0.
     */
    private int sortOption;

    /**
     * A no-argument Handler is bound to the Looper of the thread that first loads the class, and
     * it is static, so every instance shares it. removeCallbacks still takes out only the runnable
     * passed to it.
     */
    private static final Handler mainHandler = new Handler();

    /**
     * When true at load time, outside AI matches, a new-game prompt is scheduled. onCreate sets it
     * from the "continue" extra, defaulting to true, and the AI chooser link sets it again. It is
     * cleared after every load and when the prompt shows.
     */
    private boolean continueGame;
    /**
     * One thread per loaded game. onGameLoaded stops the previous one before starting a new one,
     * and onPause stops it and joins it.
     */
    private AndroidGameThread gameThread;
    private GameView gameView;
    /**
     * Comes from the "playAIMatch" extra. It turns the sort button into an opponent-level slider,
     * forces pref_matchtype to 3 in getInt, suppresses the new-game prompt, and is passed on as
     * "aimatch" by prepareIntent.
     */
    private boolean aiMatch;

    /**
     * Set by onGameLoaded and nulled by onPause. Most methods copy it into a local first, so the
     * null check and the calls that follow see the same reference.
     */
    private GinRummyGame game;

    /**
     * Becomes null once onAdsRemoved runs, and every banner helper checks for that before use.
     */
    private AdContainerLayout adContainer;
    /**
     * Taken from Koin only when ads are enabled in onCreate, so it stays null otherwise.
     */
    private InAppBilling billing;

    /**
     * Set at each onGameEvent(7) and zero before the first one. getSessionSeconds measures from
     * it.
     */
    private long sessionStartTime;

    /**
     * Dialogs that reported onAttached and not yet onDetached. It is guarded by the activity's
     * monitor and drained by onPause.
     */
    private ArrayList<CustomDialog> dialogs;

    /**
     * Asks whether to start a new game. Yes sends the NEWGAME control to the game service, and No
     * only dismisses the dialog.
     */
    private final Runnable newGamePrompt = new Runnable() {
        @Override
        public void run() {
            final CustomDialog dialog = new CustomDialog(GinRummyGameActivity.this,
                    R.style.CustomDialog, R.layout.continuedialog) {
            };
            dialog.setButton(R.id.btnPositive, null, new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                    final GameService gs = getGameService();
                    if (gs != null) {
                        // Requests a new game from the service, and that game arrives later
                        // through onGameLoaded.
                        gs.sendControl(GameService.GameControl.NEWGAME);
                    }
                }
            });
            dialog.setButton(R.id.btnNegitive, null, new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            });
            // Registering the manager lets the dialog report onAttached and onDetached, so onPause
            // can find it and dismiss it.
            dialog.setManager(GinRummyGameActivity.this);
            dialog.show();
            continueGame = false;
        }
    };

    private boolean gameRunning;
    private InterstitialManager interstitialManager;
    private Analytics analytics;

    /**
     * Removes any pending prompt first, so loads that come close together show at most one. No
     * prompt is posted when the game applies a pending action instead, and otherwise the prompt
     * appears after 300 ms.
     */
    private void scheduleNewGamePrompt() {
        mainHandler.removeCallbacks(newGamePrompt);
        if (game == null || !game.applyPendingAction()) {
            mainHandler.postDelayed(newGamePrompt, 300L);
        }
    }

    /**
     * Reached through runOnUiThread from onGameResumed, so the ad views are touched on the UI
     * thread.
     */
    private void initAds() {
        // No interstitial manager when ads are off or removed.
        if (interstitialManager != null) {
            loadInterstitial();
        }
        showBanner();
    }

    /**
     * Only does something while the container exists, and it refreshes the banner held by the
     * shared BannerManager.
     */
    private void refreshBanner() {
        if (adContainer != null) {
            KoinJavaComponent.get(BannerManager.class).refresh();
        }
    }

    /**
     * Hands the BannerManager and billing to the container. billing is null when ads were disabled
     * at onCreate.
     */
    private void showBanner() {
        if (adContainer != null) {
            adContainer.showBanner(KoinJavaComponent.get(BannerManager.class), billing);
        }
    }

    /**
     * Only called after initAds has checked that the manager is not null. The listener logs the
     * request and load events and ignores failures.
     */
    private void loadInterstitial() {
        interstitialManager.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID",
                new AdListener() {
                    @Override
                    public void onAdRequested() {
                        TrackingReporter.getInstance().logEvent("interstitial_requested");
                    }

                    @Override
                    public void onAdLoaded() {
                        TrackingReporter.getInstance().logEvent("interstitial_ready");
                    }

                    @Override
                    public void onAdFailed() { /* no op */ }
                });
    }

    private void showInterstitial() {
        // Runs on the UI thread because callers such as logHandCompleted may be on another thread.
        // The null check sits inside the runnable, so a manager cleared by onAdsRemoved in the
        // meantime is skipped.
        runOnUiThread(() -> {
            if (interstitialManager != null) {
                interstitialManager.showIfReady();
            }
        });
    }

    private void maybeShowInterstitial() {
        // Reads the GameConfig held by the application each time, so the check follows the current
        // config.
        if (getGameConfig().isAdsEnabled()) {
            showInterstitial();
        }
    }

    private GameConfig getGameConfig() {
        return ((GameApp) getApplication()).getGameConfig();
    }

    /**
     * Builds the toast from a format string filled with "sort by" and the sort type. For example,
     * option 3 picks rank with the reverse explanation, and option 2 picks rank with the normal
     * one.
     */
    private void showSortToast(final int sortOption) {
        int explanationId = R.string.sort_explination;
        int type = R.string.manual;
        switch (sortOption) {
            case 0:
                type = R.string.meld;
                break;
            case 1:
                type = R.string.meld;
                explanationId = R.string.sort_explination_reverse;
                break;
            case 2:
                type = R.string.rank;
                break;
            case 3:
                type = R.string.rank;
                explanationId = R.string.sort_explination_reverse;
                break;
            case 4:
                type = R.string.suit;
                break;
            case 5:
                type = R.string.suit;
                explanationId = R.string.sort_explination_reverse;
                break;
            case 6:
                type = R.string.manual;
                break;
            default:
                // An unknown option throws only in debug builds. Release builds fall through and
                // show manual with the normal explanation.
                if (Constants.DEBUG) {
                    throw new IllegalArgumentException("Unknown sort option " + sortOption);
                }
                break;
        }
        Toast.makeText(this,
                getString(explanationId, getString(R.string.sort_by), getString(type)),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * adContainer is null once ads are removed.
     */
    private void hideAdContainer() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    private void setupViews() {
        // setupViews runs on every onResume, so these visibilities follow the current preferences
        // and all listeners are set again.
        if (!GameSettings.isAvatarEnabled(this)) {
            findViewById(R.id.ImageAvatar).setVisibility(View.INVISIBLE);
        } else {
            findViewById(R.id.ImageAvatar).setVisibility(View.VISIBLE);
        }

        TextView tv = findViewById(R.id.TextPlayerName);

        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final CustomDialog dialog = new CustomDialog(GinRummyGameActivity.this,
                        R.style.CustomDialog, R.layout.enter_name_dialog);
                ((EditText) dialog.findViewById(R.id.edtPlayerName)).setText(
                        GameSettings.getUsername(GinRummyGameActivity.this));
                // Saves the new name to preferences and also pushes it to the running game, when
                // there is one.
                dialog.setButton(R.id.btnOkay, null, new OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final EditText etb = dialog.findViewById(R.id.edtPlayerName);
                        if (etb != null) {
                            final String newName = etb.getText().toString();
                            GameSettings.saveUsername(newName, GinRummyGameActivity.this);
                            final GinRummyGame agame = game;
                            if (agame != null) {
                                agame.setPlayerName(newName);
                            }
                        }
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        LinearLayout ll = findViewById(R.id.LinearLayoutGameData);

        // The game data panel and the opponent panel share this listener, so a tap on either asks
        // the game for its score card.
        OnClickListener showScoreCardListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                final GinRummyGame agame = game;
                if (agame != null) {
                    agame.requestScoreCard();
                }
            }
        };

        ll.setOnClickListener(showScoreCardListener);

        ll = findViewById(R.id.LinearLayoutOpponent);
        ll.setOnClickListener(showScoreCardListener);

        OnClickListener showAiList = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Set before opening the chooser, so the next onGameLoaded with this flag on
                // offers the new-game prompt.
                continueGame = true;
                final Intent i = new Intent(GinRummyGameActivity.this, GinRummyAIChooser.class);
                startActivity(i);
            }
        };

        findViewById(R.id.ImageAvatar).setOnClickListener(showAiList);
        findViewById(R.id.TextOpponentName).setOnClickListener(showAiList);
        gameView = (GameView) findViewById(R.id.ginRummyGame);
        final View sortButton = findViewById(R.id.sortButton);
        // In AI matches the sort button opens a 0 to 100 level slider that starts at 50. Each
        // change sets the opponent level, and releasing the slider swaps back to the button.
        if (aiMatch) {
            final SeekBar seekBar1 = findViewById(R.id.seekBar1);
            sortButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(final View v) {
                    seekBar1.setVisibility(View.VISIBLE);
                    sortButton.setVisibility(View.GONE);
                }
            });
            seekBar1.setMax(100);
            seekBar1.setProgress(50);
            seekBar1.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(final SeekBar seekBar) {
                    seekBar.setVisibility(View.GONE);
                    sortButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onStartTrackingTouch(final SeekBar seekBar) { /* no op */ }

                @Override
                public void onProgressChanged(final SeekBar seekBar, final int progress,
                                              final boolean fromUser) {
                    final GinRummyGame agame = game;
                    if (agame != null) {
                        agame.setOpponentLevel(progress);
                    }
                }
            });
            sortButton.setBackgroundResource(R.drawable.btn_sort_speed);
        } else {
            sortButton.setOnClickListener(this);
            // Reads the stored mode, which defaults to 0, and shows the matching button image.
            sortOption = GameSettings.getIntPreference(this, "pref_sort", 0);
            updateSortButtonBackground(sortOption);
            // Only hides the player's deadwood count. This happens only outside AI matches.
            if (!GameSettings.isDeadwoodEnabled(this)) {
                findViewById(R.id.txtDeadwoodCount).setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected Class<?> getGameServiceClass() {
        return GinRummyGameService.class;
    }

    public void createNewGameId() {
        // Wrapped in runOnUiThread because an AsyncTask has to be executed from the UI thread, and
        // the game event that triggers this may come from elsewhere.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new CreateNewGameIDTask().execute();
            }
        });
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        final GinRummyGame agame = game;
        // Exit-examination undoes showExamButton. It shows the sort button again, hides the exit
        // button and the opponent's deadwood, and then ends examination in the game.
        if (id == R.id.exitExamButton) {
            final Button b = findViewById(R.id.exitExamButton);
            final View sortButton = findViewById(R.id.sortButton);
            final TextView opponentDeadWoodCountTextView = findViewById(R.id.txtOpponentDeadwoodCount);
            if (opponentDeadWoodCountTextView != null && sortButton != null && b != null) {
                b.setVisibility(View.GONE);
                sortButton.setVisibility(View.VISIBLE);
                opponentDeadWoodCountTextView.setVisibility(View.INVISIBLE);
            }
            if (agame != null) {
                agame.endExamination();
            }
        } else {
            if (id == R.id.sortButton) {
                if (!aiMatch && agame != null) {
                    // Cycles through 0 to 6 and wraps around. From 6 the value becomes 7 and then
                    // 0, which turns auto sort back on. From 5 it becomes 6, which turns auto sort
                    // off.
                    sortOption++;
                    if (sortOption > 6) {
                        sortOption = 0;
                    }
                    final boolean autoSort = sortOption != 6;
                    // Both preferences are written before the game is updated, so the next load
                    // reads the same mode back.
                    GameSettings.setIntPreference(this, "pref_sort", sortOption);
                    GameSettings.setBooleanPreference(this, "pref_autosort", autoSort);
                    agame.setAutoSort(autoSort);
                    agame.setSortOption(sortOption);
                    updateSortButtonBackground(sortOption);
                    showSortToast(sortOption);
                }
            }
        }
    }

    @Override
    public boolean getBoolean(final String key, final boolean defaultValue) {
        return GameSettings.getBooleanPreference(this, key, defaultValue);
    }

    @Override
    public String getString(final String key, final String defaultValue) {
        return GameSettings.getStringPreference(this, key, defaultValue);
    }

    protected void updateGameViews() {
        final GinRummyGame agame = game;
        if (agame == null) {
            return;
        }
        final GinRummyHand playerHand = agame.getPlayerHand();
        // A missing hand counts as 0 deadwood instead of failing.
        final int deadWood = playerHand != null ? playerHand.getDeadwoodCount() : 0;
        int opponentDeadWood = 0;
        final GinRummyOpponent opponent = agame.getActiveOpponent();
        final GinRummyHand opponentHand = opponent == null ? null : opponent.getHand();
        if (opponentHand != null) {
            opponentDeadWood = opponentHand.getDeadwoodCount();
        }

        ((TextView) findViewById(R.id.TextPlayerRating)).setText(getResources().getString(
                R.string.rating) + ": " + Integer.toString(agame.getPlayerRating()));
        ((TextView) findViewById(R.id.TextPlayerName)).setText(agame.getPlayerName());
        // The game's hand index starts at 0, so the label is one higher: index 0 shows hand 1.
        showHandNumber(agame.getHandIndex() + 1);
        ((TextView) findViewById(R.id.TextPlayerScore))
                .setText(getResources().getString(R.string.score) + ": "
                        + Integer.toString(agame.getPlayerMatchScore()));
        // The opponent's score is only written when there is an active opponent, and otherwise the
        // old text stays.
        if (opponent != null) {
            ((TextView) findViewById(R.id.TextOpponentScore)).setText(getResources().getString(
                    R.string.score) + ": "
                    + Integer.toString(agame.getOpponentMatchScore()));
        }
        // Deadwood labels are refreshed only while the game shows deadwood, so otherwise they keep
        // their last text.
        if (agame.isDeadwoodShown()) {
            ((TextView) findViewById(R.id.txtDeadwoodCount))
                    .setText(formatDeadwoodCount(deadWood));
            ((TextView) findViewById(R.id.txtOpponentDeadwoodCount))
                    .setText(formatDeadwoodCount(opponentDeadWood));
        }
    }

    protected void updateOpponentViews() {
        final GinRummyGame agame = game;
        if (agame == null) {
            return;
        }
        final GinRummyOpponent agent = agame.getActiveOpponent();
        if (agent == null) {
            return;
        }
        // A missing avatar resource is logged, and the name, level and rating are still filled in.
        try {
            findViewById(R.id.ImageAvatar).setBackgroundResource(agent.getAvatarResource());
        } catch (final Resources.NotFoundException nfe) {
            Log.d("GinRummyGameActivity", "Error loading opponent avatar", nfe);
        }
        ((TextView) findViewById(R.id.TextOpponentName)).setText(agent.getName());
        ((TextView) findViewById(R.id.TextOpponentLevel)).setText(getResources().getString(
                R.string.level) + ": " + agent.getLevel());
        ((TextView) findViewById(R.id.TextOpponentRating)).setText(getResources().getString(
                R.string.rating) + ": "
                + Integer.toString(agent.getRating()));
    }

    /**
     * Passes its parameters straight to updateGame in the order logGameCompleted builds them. Any
     * failure leaves the result at 0 rows.
     */
    private class UpdateGameTask extends AsyncTask<Object, Void, Long> {
        @Override
        protected Long doInBackground(final Object... params) {
            final AndroidData androidData = new AndroidData(GinRummyGameActivity.this);
            long rowsUpdated = 0;
            try {
                if (androidData.open()) {
                    rowsUpdated = androidData.updateGame(params);
                    androidData.close();
                }
            } catch (final Exception e) {
                // Saving the game is best effort; failures are ignored
            }
            return rowsUpdated;
        }
    }

    /**
     * The parameters are, in order, game id, player hand score, opponent hand score, stored total
     * and hand index, as built by logHandCompleted. Debug builds log a failure and rethrow it.
     */
    private class AddHandToDatabaseTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(final Object... params) {
            final AndroidData ad = new AndroidData(GinRummyGameActivity.this);
            try {
                if (ad.open()) {
                    ad.insertHand(params);
                    ad.close();
                }
            } catch (final Exception e) {
                if (Constants.DEBUG) {
                    Log.d("GinRummyGameActivity", "Error saving hand.", e);
                    throw new RuntimeException(e);
                }
            }
            return null;
        }
    }

    /**
     * The new game id comes from the database and is handed to the game on the UI thread. It stays 0 if the database can't be opened. Release builds swallow errors.
     */
    private class CreateNewGameIDTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected void onPostExecute(final Long gameId) {
            if (game != null) {
                try {
                    game.setGameId(gameId);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
            super.onPostExecute(gameId);
        }

        @Override
        protected Long doInBackground(final Void... params) {
            final AndroidData ad = new AndroidData(GinRummyGameActivity.this);
            long gameId = 0L;
            try {
                if (ad.open()) {
                    gameId = ad.insertGame();
                    ad.close();
                }
            } catch (final Exception e) {
                if (Constants.DEBUG) {
                    Log.d("GinRummyGameActivity", "Create gameId Error", e);
                    throw new RuntimeException(e);
                }
            }
            return gameId;
        }
    }

    private void addHandToDatabase(final Object... params) {
        new AddHandToDatabaseTask().execute(params);
    }

    /**
     * Builds the label, a newline and "count/10". A count of 10 or less is coloured. For example,
     * 7 gives "7/10" with the 7 coloured, while 12 stays plain.
     */
    private SpannableString formatDeadwoodCount(final int count) {
        final String countString = Integer.toString(count);
        final String deadwoodText = getResources().getString(R.string.deadwood_count) + "\n"
                + countString + "/" + Integer.toString(10);
        final SpannableString text = new SpannableString(deadwoodText);
        // The colour span starts where indexOf first finds the digits in the full text.
        final int countInText = text.toString().indexOf(countString);
        if (count <= 10) {
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#eeb448")), countInText,
                    countInText + countString.length(), 0);
        }
        return text;
    }

    private void updateSortButtonBackground(final int sortOption) {
        final View sortButton = findViewById(R.id.sortButton);
        // Options 0 and 1 share the meld image. Option 6, and any value not listed, shows the
        // manual image.
        switch (sortOption) {
            case 0:
            case 1:
                sortButton.setBackgroundResource(R.drawable.btn_sort_meld);
                break;
            case 2:
                sortButton.setBackgroundResource(R.drawable.btn_sort_rank);
                break;
            case 3:
                sortButton.setBackgroundResource(R.drawable.btn_sort_rank_reverse);
                break;
            case 4:
                sortButton.setBackgroundResource(R.drawable.btn_sort_suit);
                break;
            case 5:
                sortButton.setBackgroundResource(R.drawable.btn_sort_suit_reverse);
                break;
            default:
                sortButton.setBackgroundResource(R.drawable.btn_sort_manual);
                break;
        }
    }

    @Override
    public String getLabel(final int index) {
        final String answer;
        // Maps status indexes 0 to 7 to text shown by the game. Any other index throws.
        switch (index) {
            case 0:
                answer = getString(R.string.draw_card);
                break;
            case 1:
                answer = getString(R.string.discard);
                break;
            case 2:
                answer = getString(R.string.opponent_turn);
                break;
            case 3:
                answer = getString(R.string.hand_over);
                break;
            case 4:
                answer = getString(R.string.knocking);
                break;
            case 5:
                answer = getString(R.string.dealing);
                break;
            case 6:
                answer = getString(R.string.paused);
                break;
            case 7:
                answer = getString(R.string.examination_mode);
                break;
            default:
                throw new UnsupportedOperationException("Not Implemented!");
        }
        return answer;
    }

    @Override
    public void onCancel(int dialogId) {
        // An id of -1 is skipped. Any other id is queued into the game as the action the dialog
        // stood for.
        if (dialogId != -1) {
            final AndroidGame agame = game;
            if (agame != null) {
                agame.queueAction(dialogId);
            }
        }
    }

    @Override
    public void onGameResumed() {
        gameRunning = true;
        // Marks the game as running, which onResume checks before showing the banner, and sets up
        // ads on the UI thread.
        runOnUiThread(this::initAds);
    }

    public void showHandNumber(final int hand) {
        ((TextView) findViewById(R.id.TextHandNumber)).setText(getResources().getString(
                R.string.texthand) + ": " + Integer.toString(hand));
    }

    @Override
    protected void prepareIntent(final Intent intent) {
        // The extra is added before the base class fills in the rest of the service intent.
        intent.putExtra("aimatch", aiMatch);
        super.prepareIntent(intent);
    }

    @Override
    public void onDetached(final CustomDialog dialog) {
        // Synchronized with onAttached and onPause on the activity's monitor, since dialogs can
        // report from their own callbacks while onPause drains the list.
        synchronized (GinRummyGameActivity.this) {
            dialogs.remove(dialog);
        }
    }

    @Override
    public void onGamePaused() {
        // Called from onPause. Clearing the flag stops onResume from showing the banner until a
        // game runs again.
        gameRunning = false;
        hideAdContainer();
    }

    /**
     * Runs on every load after a pause and for a new game. Listeners are registered, sort settings
     * are applied and a fresh game thread is started, which onPause or the next load stops.
     */
    @Override
    public void onGameLoaded(final AndroidGame androidGame) {
        final GinRummyGame newGame = (GinRummyGame) androidGame;
        game = newGame;
        final ListenerBundle generalListener = new ListenerBundle();
        generalListener.messageListener = GinRummyGameActivity.this;
        generalListener.viewListener = GinRummyGameActivity.this;
        generalListener.viewUpdateListener = GinRummyGameActivity.this;
        generalListener.userInterface = GinRummyGameActivity.this;
        newGame.addListeners(generalListener);
        if (gameView == null) {
            // onPause nulls gameView, so the view is looked up again when needed before the game
            // is bound to it.
            gameView = (GameView) findViewById(R.id.ginRummyGame);
        }
        gameView.setAndroidGame(newGame);
        // These game states must not trigger the continue prompt
        if (newGame.getMode() == 8 || newGame.getMode() == 12) {
            continueGame = false;
        }
        // Auto sort follows the mode. For example, sortOption 6 turns auto sort off and leaves the
        // game's own sort option unchanged.
        newGame.setAutoSort(sortOption != 6);
        if (sortOption != 6) {
            newGame.setSortOption(sortOption);
        }
        // Asks the game to recompute its layout bounds for the newly bound view.
        newGame.markBoundsDirty();
        onGameResumed();

        // The prompt is only offered outside AI matches and only when the flag is still set after
        // the mode check above.
        if (continueGame && !aiMatch) {
            scheduleNewGamePrompt();
        }
        gameView.setAndroidGame(newGame);
        // Cleared here, so a later load offers no prompt unless something sets the flag again.
        continueGame = false;
        // A new game loads while the screen runs (sendControl NEWGAME): the old game's thread ends.
        if (gameThread != null) {
            gameThread.requestStop();
        }
        // The new thread gets both the game and the view before it starts.
        gameThread = new AndroidGameThread();
        gameThread.setGame(newGame);
        gameThread.setView(gameView);
        gameThread.startThread();
    }

    @Override
    public void onGameEvent(final int action) {
        // Events 7 and 8 run on the calling thread. Their database work is posted on its own, and
        // every other event is handled on the UI thread.
        if (action == 7) {
            logHandCompleted(game);
            // The session clock restarts only after the finished hand is logged, and event 9 later
            // reports seconds measured from this point.
            sessionStartTime = System.currentTimeMillis();
            analytics.logNewHand(getOpponentName(), getGameType());
        } else if (action == 8) {
            logGameCompleted(game);
        } else {
            runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (action) {
                                case 4:
                                    updateOpponentViews();
                                    break;
                                case 5:
                                    updateGameViews();
                                    break;
                                case 2:
                                    finish();
                                    break;
                                case 6:
                                    createNewGameId();
                                    break;
                                case 1:
                                    showExamButton();
                                    break;
                                case 3:
                                    // Asks the service for a new game, just as the prompt's Yes
                                    // button does.
                                    final GameService gs = getGameService();
                                    if (gs != null) {
                                        gs.sendControl(GameService.GameControl.NEWGAME);
                                    }
                                    break;
                                case 9:
                                    analytics.logEndHand(getOpponentName(), getGameType(), getSessionSeconds());
                                    break;
                                case 10:
                                    analytics.logEndGame(getOpponentName(), getGameType(), getGameSeconds());
                                    break;
                                default:
                                    // An unknown event throws inside the runnable, so the error is
                                    // raised on the UI thread, not in the caller.
                                    throw new UnsupportedOperationException("Not implemented");
                            }
                        }
            });
        }
    }

    protected void logHandCompleted(GinRummyGame game) {
        // Games in local mode are never written to the database.
        if (game.isLocalMode()) {
            return;
        }
        long gameID = game.getGameId();
        final int playerHandScore = game.getPlayerHandScore();
        final int opponentHandScore = game.getOpponentHandScore();
        final int bonus;
        final GinRummyScore score;
        // A hand the player won takes the player's score entry at [round][hand] with no bonus.
        // Otherwise the opponent's entry is used with a bonus of 3. The stored result is the
        // entry's outcome (1 gin, 2 knock, 3 undercut) plus the bonus: an opponent knock gives 5.
        if (playerHandScore > opponentHandScore) {
            final ArrayList<GinRummyScore> scores = game.getPlayerScores().get(
                    game.getRoundIndex());
            score = scores.get(game.getHandIndex());
            bonus = 0;
        } else {
            final ArrayList<GinRummyScore> scores = game.getOpponentScores().get(
                    game.getRoundIndex());
            score = scores.get(game.getHandIndex());
            bonus = 3;
        }
        final int total = score.outcome + bonus;
        final int handIndex = game.getHandIndex();
        // Values are captured before posting, so the stored row holds this hand's numbers even if
        // the game moves on first. gameID is the id set by CreateNewGameIDTask.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                addHandToDatabase(gameID, playerHandScore, opponentHandScore, total, handIndex);
            }
        });
        // After each stored hand an interstitial may appear, but only when the application config
        // enables ads and a manager still exists.
        maybeShowInterstitial();
    }

    @Override
    public void putInt(final String key, final int value) {
        // Writes game data into preferences for the game, alongside getInt, getBoolean and
        // getString.
        GameSettings.setIntPreference(this, key, value);
    }

    public void updateGameInDatabase(final Object... input) {
        // The parameters are passed through unchanged to UpdateGameTask on a background thread.
        new UpdateGameTask().execute(input);
    }

    @Override
    public void onAttached(final CustomDialog dialog) {
        synchronized (GinRummyGameActivity.this) {
            dialogs.add(dialog);
        }
    }

    @Override
    public void notifyViewUpdate(final int which, final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only view 1, the game-state text, is supported. Anything else throws on the UI
                // thread.
                switch (which) {
                    case 1:
                        ((TextView) findViewById(R.id.txtGameState)).setText(text);
                        break;
                    default:
                        throw new UnsupportedOperationException("Not implemented");
                }
            }
        });
    }

    protected void logGameCompleted(final GinRummyGame game) {
        // Games in local mode are skipped, just as they are for hands.
        if (game.isLocalMode()) {
            return;
        }
        final int playerScore = game.getPlayerTotal();
        final int opponentScore = game.getOpponentTotal();
        // A tie counts as result 2. For example, totals of 100 and 100 give 2, and only a strictly
        // higher player total gives 1.
        final int result = playerScore > opponentScore ? 1 : 2;
        String playerName = game.getPlayerName();
        // Expects an active opponent at game end, since name and rating are read without a null
        // check.
        final String opponentName = game.getActiveOpponent().getName();
        final int playerRating = game.getPlayerRating();
        final int opponentRating = game.getActiveOpponent().getRating();
        final long date = System.currentTimeMillis();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // getGameId() is read when the runnable runs, unlike the other values captured
                // above.
                updateGameInDatabase(game.getGameId(), game.getMatchType(), playerName, opponentName, playerScore,
                        opponentScore, result, playerRating, opponentRating, date);
            }
        });
    }

    @Override
    public void notifyMessage(final int messageId, final DialogData data) {
        final GinRummyGame agame = game;
        // Messages that arrive after onPause has cleared the game are dropped.
        if (agame == null) {
            return;
        }
        // The dialog is built 300 ms later on the Handler's Looper, using the game captured now.
        // Ids 100 to 108 choose the dialog, and 101 and 108 share one type. An unknown id throws
        // when the runnable runs.
        final Runnable dialogRunner = new Runnable() {
            @Override
            public void run() {
                CustomDialog dialog;
                switch (messageId) {
                    case 103:
                        dialog = new EndOfHandDialog(GinRummyGameActivity.this, agame);
                        break;
                    case 104:
                        dialog = new EndOfGameDialog(GinRummyGameActivity.this, agame);
                        break;
                    case 105:
                        dialog = new EndOfGameBonusDialog(GinRummyGameActivity.this, agame);
                        break;
                    case 106:
                        dialog = new ScoreCardDialog(GinRummyGameActivity.this, agame);
                        break;
                    case 101:
                    case 108:
                        dialog = new EndOfTournamentRoundDialog(GinRummyGameActivity.this, agame);
                        break;
                    case 100:
                        dialog = new EndOfTournamentDialog(GinRummyGameActivity.this, agame);
                        break;
                    case 102:
                        dialog = new EndOfTournamentLostDialog(GinRummyGameActivity.this, agame);
                        break;
                    case 107:
                        dialog = new EndOfTournamentRematchDialog(GinRummyGameActivity.this, agame);
                        break;
                    default:
                        throw new UnsupportedOperationException("Not implemented");
                }
                // Registering the manager puts the dialog into the dialogs list, so onPause can
                // queue its action and dismiss it.
                dialog.setManager(GinRummyGameActivity.this);
                dialog.show();
            }
        };

        mainHandler.postDelayed(dialogRunner, 300L);
    }

    @Override
    public int getInt(final String key, final int defaultValue) {
        // AI matches always report match type 3, whatever is stored.
        if (key.equals("pref_matchtype") && aiMatch) {
            return 3;
        }
        return GameSettings.getIntPreference(this, key, defaultValue);
    }

    /**
     * Only case 2 uses a long toast. The others keep Toast.LENGTH_SHORT. An unknown value throws
     * before anything is posted.
     */
    @Override
    public void showToast(final int toastId) {
        int length = Toast.LENGTH_SHORT;
        String text = "";
        // Strings are resolved on the calling thread, and only the toast itself is posted to the
        // UI thread.
        switch (toastId) {
            case 2:
                text = getString(R.string.last_cards);
                length = Toast.LENGTH_LONG;
                break;
            case 4:
                text = getString(R.string.no_passing);
                break;
            case 5:
                text = getString(R.string.no_passing_discard);
                break;
            case 3:
                text = getResources().getString(R.string.knock_toast);
                break;
            case 1:
                text = getString(R.string.knock_less_10);
                break;
            default:
                throw new UnsupportedOperationException("Not Implemented!");
        }
        final String message = text;
        final int toastLength = length;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(GinRummyGameActivity.this, message, toastLength).show();
            }
        });
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        analytics = KoinJavaComponent.get(Analytics.class);
        // The default is true, and the "continue" extra can override it when extras are present.
        continueGame = true;
        dialogs = new ArrayList<>();
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            aiMatch = bundle.getBoolean("playAIMatch", false);
            continueGame = bundle.getBoolean("continue", true);
        }
        adContainer = findViewById(R.id.adContainer);
        // The container stays invisible until the banner logic shows it, and hideAdContainer hides
        // it again.
        adContainer.setVisibility(View.INVISIBLE);
        // When ads are disabled, interstitialManager and billing stay null, and the ad helpers
        // check for that before use.
        if (ConfigHolder.getConfig().isAdsEnabled()) {
            interstitialManager = KoinJavaComponent.get(InterstitialManager.class);
            billing = KoinJavaComponent.get(InAppBilling.class);
            billing.setListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.optionmenu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // The banner listener is detached before the base teardown runs. After onAdsRemoved the
        // container is already null and this is skipped.
        if (adContainer != null) {
            adContainer.removeBannerListener();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == R.id.optHelp) {
            final Intent iHelp = new Intent(this, HelpActivity.class);
            startActivity(iHelp);
        } else if (itemId == R.id.optOptions) {
            final Intent iOptions = new Intent(this, GameSettings.class);
            startActivity(iOptions);
        } else if (itemId == R.id.optHome) {
            finish();
        } else if (itemId == R.id.optScoreCard) {
            final GinRummyGame agame = game;
            if (agame != null) {
                agame.requestScoreCard();
            }
        }
        // Every branch also falls through to the base class, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        // The game thread is stopped and joined first, so no game step runs while the view and
        // dialogs are torn down below.
        if (gameThread != null) {
            gameThread.requestStop();
            try {
                gameThread.join();
            } catch (final InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (gameView != null) {
            // Unbinding the game leaves the view holding no reference to a game that is about to
            // be dropped.
            gameView.setAndroidGame(null);
        }
        final GinRummyGame agame = game;
        if (agame != null) {

            onGamePaused();
            synchronized (this) {
                // Open dialogs are copied into an array, because dismissing one may call
                // onDetached, which edits the list. The monitor is reentrant, so that call from
                // the same thread does not block.
                final CustomDialog[] openDialogs = new CustomDialog[dialogs.size()];
                dialogs.toArray(openDialogs);
                for (int i = 0; i < openDialogs.length; i++) {
                    if (openDialogs[i] != null) {
                        final int dialogId = openDialogs[i].getDialogId();
                        // Each dialog that stands for an action queues it into the game before
                        // being dismissed, and the same -1 check as onCancel applies.
                        if (dialogId != -1) {
                            agame.queueAction(dialogId);
                        }
                        openDialogs[i].dismiss();
                    }
                }
                dialogs.clear();
            }
        }
        // Later callbacks such as notifyMessage see the null game and do nothing until the next
        // onGameLoaded.
        game = null;
        gameView = null;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views are wired again on every resume, including the sort mode read back from
        // preferences.
        setupViews();
        final SessionDurationTracker sdt = SessionDurationTracker.getInstance();
        // The shared session tracker keeps its first start time and is only set when it has not
        // started yet.
        if (!sdt.isStarted()) {
            sdt.setStartTime(System.currentTimeMillis());
        }
        // The banner is shown only while a game is running, and it is refreshed only when
        // continueGame is still set.
        if (gameRunning) {
            showBanner();
            if (continueGame) {
                refreshBanner();
            }
        }
    }

    /**
     * Swaps the sort button for the exit-examination button and shows the opponent's deadwood. The
     * exit branch of onClick undoes this.
     */
    public void showExamButton() {
        final Button b = findViewById(R.id.exitExamButton);
        final View sortButton = findViewById(R.id.sortButton);
        final TextView opponentDeadWoodCountTextView = findViewById(R.id.txtOpponentDeadwoodCount);
        if (b != null && sortButton != null) {
            b.setVisibility(View.VISIBLE);
            b.setOnClickListener(this);
            sortButton.setVisibility(View.GONE);
        }
        if (opponentDeadWoodCountTextView != null) {
            opponentDeadWoodCountTextView.setVisibility(View.VISIBLE);
        }
    }

    private long getGameSeconds() {
        // Integer division truncates, so 59,999 ms counts as 59 seconds.
        return (System.currentTimeMillis() - game.getStartTime()) / 1000;
    }

    private GameType getGameType() {
        final int matchType = game.getMatchType();
        final GameType gameType;
        // Match types 0, 1 and 2 map to traditional, simple and tournament. Any other value,
        // including the 3 that getInt returns in AI matches, counts as traditional.
        if (matchType == 0) {
            gameType = GameType.TRADITIONAL;
        } else if (matchType == 1) {
            gameType = GameType.SIMPLE;
        } else if (matchType == 2) {
            gameType = GameType.TOURNAMENT;
        } else {
            gameType = GameType.TRADITIONAL;
        }
        return gameType;
    }

    /**
     * Counts from the last hand start recorded by onGameEvent(7). Before that it counts from 0.
     */
    private long getSessionSeconds() {
        return (System.currentTimeMillis() - sessionStartTime) / 1000;
    }

    private String getOpponentName() {
        // Expects both a game and an active opponent, since neither is checked here.
        return game.getActiveOpponent().getName();
    }

    /**
     * With ads removed the game shows none: the banner goes, and no interstitial is loaded or
     * shown.
     */
    @Override
    public void onAdsRemoved() {
        if (adContainer != null) {
            adContainer.removeBannerListener();
            hideAdContainer();
            // A null container turns showBanner, refreshBanner and hideAdContainer into no-ops
            // from now on.
            adContainer = null;
        }
        // A null manager makes initAds skip loading and makes showInterstitial skip showing.
        interstitialManager = null;
    }

    /**
     * The ads come with the game, once it runs (onGameResumed).
     */
    @Override
    public void onAdsNotRemoved() {
    }

    @Override
    public void onError(InAppBilling.ErrorType errorType) {
        // Billing errors are shown to the user by IabUtils with this activity as context.
        IabUtils.showError(this, errorType);
    }
}
