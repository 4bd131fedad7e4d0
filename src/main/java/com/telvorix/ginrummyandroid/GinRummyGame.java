/*
 * Runs a two-seat gin rummy game on the engine's AndroidGame base, holding the stock, discard and
 * open piles, both hands and a floating pile for the dragged card. Touches in GinRummyTouchHandler
 * and public entry points such as drawFromStock, knock and onCardSelected queue numbered actions
 * that handleAction carries out, and most of them end by calling setMode, whose switch deals,
 * passes turns, resolves knocks, scores and shows dialogs. Scores live in two parallel lists
 * indexed first by roundIndex and then by handIndex, and the hand-score getters read the entry at
 * the current indices, so each list must hold one there before they run. In gameMode 0 a second AI
 * plays playerHand through otherOpponent and touches are ignored.
 */
package com.telvorix.ginrummyandroid;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import com.telvorix.androidgamesdk.AndroidActionRunner;
import com.telvorix.androidgamesdk.AndroidBitmapManager;
import com.telvorix.androidgamesdk.AndroidCard;
import com.telvorix.androidgamesdk.AndroidGame;
import com.telvorix.androidgamesdk.AndroidGameAction;
import com.telvorix.androidgamesdk.AndroidGameObject;
import com.telvorix.androidgamesdk.AndroidGameObjectHolder;
import com.telvorix.androidgamesdk.AndroidThread;
import com.telvorix.androidgamesdk.AndroidTouchEvent;
import com.telvorix.androidgamesdk.Constants;
import com.telvorix.androidgamesdk.FloatingPile;
import com.telvorix.androidgamesdk.GameLayout;
import com.telvorix.androidgamesdk.MapPoint;
import com.telvorix.androidgamesdk.TouchHandler;
import com.telvorix.androidgamesdk.UserInterface;
import com.telvorix.ginrummyandroid.ai.AIFactory;
import com.telvorix.ginrummyandroid.ai.AiGinRummyOpponent;
import com.telvorix.ginrummyandroid.ai.GinRummyOpponent;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The inherited mode field drives play; savedState remembers the last play mode so that modes 12,
 * 2 and 1 can be left back to it.
 */
public class GinRummyGame extends AndroidGame {

    /**
     * Card dragged freely while mode 12 is active; set by the first move that hits a card and
     * cleared on every touch release. Being transient, it is not serialized with the game.
     */
    private transient AndroidGameObject dragObject;

    /**
     * Card chosen for the next discard (action 1003) or knock (action 10); those actions remove it
     * from whichever hand the current mode assigns to the turn.
     */
    private AndroidGameObject targetCard;

    /**
     * Card the player took from the discard pile while passing is off; dropping that same card
     * back on the discard pile shows a toast instead of passing the turn. Set to null when another
     * card is lifted and in initGame.
     */
    private AndroidGameObject pickedCard;

    /**
     * pickTime is when the dragged card was lifted, used for the 200 ms hold check on release;
     * idleTicks sums elapsed time between dealt cards in mode 8; setupTime stores the game id;
     * discardDelay postpones action 1004 after a player's discard.
     */
    private long pickTime, idleTicks, setupTime, discardDelay;

    /**
     * savedState holds the last mode other than 12, 2 or 1; pendingAction is Integer.MIN_VALUE
     * when nothing is pending; opponentLevel stays -1 until setOpponentLevel is called.
     */
    private int savedState, sortOption, pendingAction, matchType, opponentIndex, difficulty, roundIndex, handIndex, opponentLevel;

    /**
     * Outer index is roundIndex, inner index is handIndex; nextHand and nextGame keep it the same
     * shape as playerScores.
     */
    private final ArrayList<ArrayList<GinRummyScore>> opponentScores;

    private final ArrayList<ArrayList<GinRummyScore>> playerScores;

    private int playerRating;

    /** When this game began, in ms; a restored game keeps it. */
    private final long startTime = System.currentTimeMillis();

    /**
     * refreshPending holds the show-deadwood setting that setShowDeadwood writes and
     * isDeadwoodShown returns; passingAllowed lets a card taken from the discard pile be put
     * straight back.
     */
    private boolean autoSort, matchEnded, highQuality, playerTurn, refreshPending, passingAllowed;

    /**
     * activeOpponent is always bound to opponentHand by setActiveOpponent; otherOpponent plays
     * playerHand once setGameMode(0) or the rotation in handleMatchState sets it.
     */
    private GinRummyOpponent activeOpponent, otherOpponent;

    /**
     * Holds the card currently under the finger; its id 1 places it at the origin in buildListMap.
     */
    private FloatingPile floatingPile;

    private int gameMode;

    private String playerName;

    private GinRummyDeck stockDeck;

    private FaceUpDeck discardDeck;

    private FaceUpDeck openDeck;

    private GinRummyHand playerHand;

    private OpponentGinRummyHand opponentHand;

    public static final int tableColor = Color.rgb(120, 58, 36);

    /**
     * Seeds each score list with one round holding one hand, so the getters at roundIndex 0 and
     * handIndex 0 find an entry before any hand is played.
     */
    public GinRummyGame() {
        pendingAction = Integer.MIN_VALUE;
        sortOption = 0;
        playerScores = new ArrayList<>();
        playerScores.add(new ArrayList<>());
        playerScores.get(roundIndex).add(new GinRummyScore());
        opponentScores = new ArrayList<>();
        opponentScores.add(new ArrayList<>());
        opponentScores.get(roundIndex).add(new GinRummyScore());
        // With mode 1 setGameMode only stores the value; no second AI is created.
        setGameMode(1);
        opponentLevel = -1;
        setTouchHandler(new GinRummyTouchHandler());
    }

    /**
     * Empties every holder; initGame calls it on a restart so the 52 fresh cards are not added on
     * top of the previous deal.
     */
    private void clearHolders() {
        for (AndroidGameObjectHolder holder : objectHolders) {
            holder.clear();
        }
    }

    /**
     * Asks the user interface, through event 6, for a new game id; onUserInterfaceSet calls it
     * while setupTime is still 0.
     */
    private void createNewGameId() {
        getUserInterface().onGameEvent(6);
    }

    private void refreshView() {
        queueAction(1012);
    }

    /**
     * Runs on entering mode 12: stops the opponent's turn, shows both hands face up sorted with
     * option 7 along with every stock and discard card, then outlines layoffs. resetHands undoes
     * each of these steps.
     */
    private void examineHands() {
        activeOpponent.onTurnEnded();
        opponentHand.setRevealed(true);
        opponentHand.sort(7);
        playerHand.sort(7);
        stockDeck.setShowAll(true);
        discardDeck.setShowAll(true);
        markLayoffs();
        dispatchUserInterfaceEvent(1);
    }

    /**
     * Scores a knock once the knock card sits in openDeck. The knocker is playerHand when
     * playerTurn is true, otherwise opponentHand. A knock with deadwood of 10 or less stands: a
     * gin found by checkAutoWin scores itself, otherwise the cut difference decides who scores;
     * any other knock is taken back.
     */
    private void resolveKnock() {
        GinRummyHand activeHand = playerHand;
        GinRummyHand targetHand = opponentHand;

        if (!playerTurn) {
            activeHand = opponentHand;
            targetHand = playerHand;
        }

        RummyHand activeRummyHand = new RummyHand(activeHand);
        int deadwoodFound = activeRummyHand.getDeadwoodAfterDiscard();
        // 10 is the most deadwood a knock may carry; 11 falls through to the take-back branch.
        if (deadwoodFound <= 10) {
            if (!checkAutoWin(true)) {
                // A positive difference goes to the knocker as outcome 2. Zero or less is an
                // undercut: the defender scores its size plus 25, so a difference of -4 gives 29,
                // the entry is marked outcome 3 and playerTurn moves to the defender.
                int diff = activeRummyHand.addCards(targetHand).calculateCutDifference();
                if (diff > 0) {
                    if (playerTurn) {
                        setPlayerHandScore(getPlayerHandScore() + diff);
                        playerScores.get(roundIndex).get(handIndex).outcome = 2;
                    } else {
                        setOpponentHandScore(getOpponentHandScore() + diff);
                        opponentScores.get(roundIndex).get(handIndex).outcome = 2;
                    }
                } else {
                    if (playerTurn) {
                        setOpponentHandScore(getOpponentHandScore() + Math.abs(diff) + 25);
                        opponentScores.get(roundIndex).get(handIndex).outcome = 3;
                        playerTurn = false;
                    } else {
                        setPlayerHandScore(getPlayerHandScore() + Math.abs(diff) + 25);
                        playerScores.get(roundIndex).get(handIndex).outcome = 3;
                        playerTurn = true;
                    }
                }
                setMode(9);
            } else {
                setMode(9);
            }

        } else {
            // The first card in openDeck goes back to the knocker's hand, toast 1 is shown and
            // play resumes in mode 6.
            activeHand.takeBack(openDeck.removeObject(openDeck.objects.get(0)));
            getUserInterface().showToast(1);
            setMode(6);
        }
    }

    /**
     * Closes the current hand and opens the next in the same round. setHandIndex moves the index
     * first and the adds then append the entry at that new index, which holds while each inner
     * list has exactly handIndex + 1 entries; action 1009 then starts the deal.
     */
    private void nextHand() {
        logHandCompleted();
        setHandIndex(getHandIndex() + 1);
        playerScores.get(roundIndex).add(new GinRummyScore());
        opponentScores.get(roundIndex).add(new GinRummyScore());
        queueAction(1009);
    }

    /**
     * Reverses examineHands: hides and restacks the opponent's hand, clears outlines, straightens
     * the opponent's cards and slides every stock, discard and open card back to its pile after
     * any dragging in mode 12. mode is set straight from savedState, not through setMode, so no
     * mode side effects fire again; then any pending action is replayed.
     */
    private void resetHands() {
        opponentHand.setRevealed(false);
        opponentHand.sort(0);
        opponentHand.clearOutlines();
        this.stockDeck.setShowAll(false);
        this.discardDeck.setShowAll(false);
        this.playerHand.sort(0);
        this.playerHand.clearOutlines();
        for (AndroidGameObject card : opponentHand.objects) {
            card.setAngle(0);
        }
        for (AndroidGameObject card : this.stockDeck.objects) {
            card.moveTowards(this.stockDeck.x, this.stockDeck.y);
        }
        for (AndroidGameObject card : this.discardDeck.objects) {
            card.moveTowards(this.discardDeck.x, this.discardDeck.y);
        }
        for (AndroidGameObject card : this.openDeck.objects) {
            card.moveTowards(this.openDeck.x, this.openDeck.y);
        }
        mode = savedState;
        applyPendingAction();
    }

    /**
     * Decides what follows a finished hand from the match type. Types 0, 1 and any unknown type
     * just deal the next hand; type 3 seats a new opponent in the player's seat once either side
     * reaches 100; type 2 is the ladder, which hands off to dialogs through actions 100, 101 and
     * 102.
     */
    private void handleMatchState() {
        logHandEnd();
        switch (getMatchType()) {
            case 0:
                nextHand();
                break;
            case 3:
                // For example, match scores of 104 and 60 end the game here, while 95 and 60 lead
                // to nextHand.
                if (getPlayerMatchScore() >= 100 || getOpponentMatchScore() >= 100) {
                    updateRatings();
                    // Indices run 0 to 5 and wrap, so index 5 moves to 0. The loop keeps stepping
                    // while the new seat opponent has the same name as the active opponent and
                    // stops only once a different name comes up.
                    int nextIndex = getOpponentIndex() + 1;
                    if (nextIndex >= 6) {
                        nextIndex = 0;
                    }
                    setOpponentIndex(nextIndex);
                    setOtherOpponent(AIFactory.createOpponent(nextIndex, this));
                    while (getActiveOpponent().getName()
                            .equals(getOtherOpponent().getName())) {
                        nextIndex++;
                        if (nextIndex >= 6) {
                            nextIndex = 0;
                        }
                        setOpponentIndex(nextIndex);
                        setOtherOpponent(AIFactory.createOpponent(nextIndex, this));
                    }
                    // The new seat opponent takes over playerHand, and its name and rating become
                    // the player's.
                    getOtherOpponent().setHand(playerHand);
                    setPlayerName(getOtherOpponent().getName());
                    setPlayerRating(getOtherOpponent().getRating());
                    // A level of -1 means no custom level was chosen, so the new opponent keeps
                    // its own think time.
                    if (opponentLevel != -1) {
                        setOpponentLevel(opponentLevel);
                    }
                    nextGame();
                } else {
                    nextHand();
                }
                break;

            case 2:
                if (getPlayerMatchScore() >= 100 || getOpponentMatchScore() >= 100) {
                    if (getPlayerMatchScore() >= 100) {
                        // Winning at difficulty 5 ends the ladder through action 100, which sets
                        // matchEnded; a lower difficulty offers the round-over dialog through 101.
                        // A loss goes to action 102.
                        boolean finalOpponent = (difficulty == 5);
                        if (finalOpponent) {
                            dispatchAction(100);
                        } else {
                            dispatchAction(101);
                        }
                    } else {
                        dispatchAction(102);
                    }
                } else {
                    nextHand();
                }
                break;
            case 1:
            default:
                nextHand();
                break;
        }
    }

    /**
     * In the ladder the difficulty itself picks the opponent; every other match type reads the
     * stored pref_opponent value, 0 by default.
     */
    private int getOpponentSetting() {
        if (matchType == 2) {
            return difficulty;
        } else {
            return getUserInterface().getInt("pref_opponent", 0);
        }
    }

    /**
     * Outlines the cards that could be laid off after a knock. The scoring side is the player when
     * the player's current entry has positive points, otherwise the opponent. Gin (outcome 1)
     * leaves nothing to mark, and after an undercut (outcome 3) the scorer is the defender, so the
     * hands are swapped to keep activeHand as the knocker.
     */
    private void markLayoffs() {
        GinRummyHand activeHand = playerHand;
        GinRummyHand targetHand = opponentHand;
        boolean counting = true;
        GinRummyScore gs = playerScores.get(roundIndex).get(handIndex);
        if (gs.points > 0) {
            if (gs.outcome == 1) {
                counting = false;
            }
        } else {
            activeHand = opponentHand;
            targetHand = playerHand;
            gs = opponentScores.get(roundIndex).get(handIndex);
            if (gs.outcome == 1) {
                counting = false;
            }
        }
        if (gs.outcome == 3) {
            GinRummyHand temp = targetHand;
            targetHand = activeHand;
            activeHand = temp;
        }
        if (counting) {
            RummyHand activeRummyHand = new RummyHand(activeHand);
            RummyHand targetRummyHand = new RummyHand(targetHand);
            // Layoffs are marked when the knocker's deadwood minus the defender's is below the
            // scored points; deadwood of 8 and 20 with 12 points gives -12 < 12, so they are
            // marked.
            boolean layoff = activeRummyHand.getDeadwoodAfterDiscard() - targetRummyHand.getDeadwoodAfterDiscard() < gs.points;
            if (layoff) {
                activeRummyHand.addCards(targetHand);
                activeRummyHand.markLayoffs(targetHand);
            }
        }
    }

    /**
     * Starts a new round: roundIndex grows before the round lists are appended, so it matches the
     * last list, and handIndex returns to 0 with one fresh entry per side before the refresh and
     * the deal (action 1009) read them.
     */
    private void nextGame() {
        roundIndex++;
        playerScores.add(new ArrayList<GinRummyScore>());
        opponentScores.add(new ArrayList<GinRummyScore>());
        setHandIndex(0);
        playerScores.get(roundIndex).add(new GinRummyScore());
        opponentScores.get(roundIndex).add(new GinRummyScore());
        refreshView();
        queueAction(1009);
    }

    /**
     * Ladder step: each win moves up one difficulty with a fresh opponent and a new round, until
     * difficulty 5, where the game ends and the screen closes.
     */
    private void advanceOpponent() {
        // setDifficulty stops and clears the current opponent, so createOpponent builds the next
        // one at the raised difficulty. Action 1017 sets difficulty to -1 first, which makes this
        // step land on 0.
        if (getDifficulty() < 5) {
            setDifficulty(getDifficulty() + 1);
            setActiveOpponent(createOpponent());
            nextGame();
        } else {
            endGame(true);
        }
    }

    private void logGameEnd() {
        dispatchUserInterfaceEvent(10);
    }

    private void logHandEnd() {
        dispatchUserInterfaceEvent(9);
    }

    /**
     * Called at the end of updateRatings: reports the game (event 8) and the hand (event 7), then
     * asks for a new game id.
     */
    private void finishRound() {
        getUserInterface().onGameEvent(8);
        logHandCompleted();
        createNewGameId();
    }

    private void logHandCompleted() {
        getUserInterface().onGameEvent(7);
    }

    /**
     * Ends the hand without scoring when the stock runs low; handIndex is not advanced, so the
     * next deal keeps writing into the same score entry.
     */
    private void endHandOnLastCards() {
        getUserInterface().showToast(2);
        queueAction(1009);
    }

    /**
     * The factory index is the difficulty, so raising the difficulty in advanceOpponent changes
     * which opponent is built.
     */
    private AiGinRummyOpponent createOpponent() {
        return AIFactory.createOpponent(getDifficulty(), this);
    }

    private void showEndOfGameBonusDialog() {
        notifyMessage(105, null);
    }

    private void showEndOfGameDialog() {
        notifyMessage(104, null);
    }

    /**
     * Shows the status label for a mode; modes without a case leave the current text. For mode 10
     * the knocker's name leads the label: the seat name when playerTurn is true, which is the seat
     * AI's name in mode 0, or the active opponent's name otherwise.
     */
    private void showStatusText(int mode) {

        switch (mode) {

            case 2:
                showMessage(getUserInterface().getLabel(6));
                break;
            case 5:
                showMessage(getUserInterface().getLabel(0));
                break;
            case 6:
                showMessage(getUserInterface().getLabel(1));
                break;
            case 7:
                showMessage(getUserInterface().getLabel(2));
                break;
            case 8:
                showMessage(getUserInterface().getLabel(5));
                break;
            case 9:
                showMessage(getUserInterface().getLabel(3));
                break;
            case 10:
                String label = getUserInterface().getLabel(4);
                if (playerTurn) {
                    if (getGameMode() == 0) {
                        showMessage(getOtherOpponent().getName() + " " + label);
                    } else {
                        showMessage(getPlayerName() + " " + label);
                    }
                } else {
                    showMessage(getActiveOpponent().getName() + " " + label);
                }
                break;
            default:
                break;
        }
    }

    private void showScoreCardDialog() {
        notifyMessage(106, null);
    }

    private void showRoundOverDialog() {
        notifyMessage(108, null);
    }

    private void restartRound() {
        nextGame();
    }

    private void updateGameViews() {
        dispatchUserInterfaceEvent(5);
    }

    /**
     * Rates the finished match: both calculators use K factor 32 and each is fed the other side's
     * rating before either rating changes. The player counts as winner when its total is at least
     * the opponent's, so a 250 to 250 tie scores 1 for the player and 0 for the opponent.
     */
    private void updateRatings() {
        RatingCalc playerCalc = new RatingCalc();
        RatingCalc opponentCalc = new RatingCalc();
        opponentCalc.setKFactor(32.0F);
        playerCalc.setKFactor(32.0F);

        playerCalc.setRating(getPlayerRating());
        opponentCalc.setRating(getActiveOpponent().getRating());

        opponentCalc.setOpponentRating(getPlayerRating());
        playerCalc.setOpponentRating(getActiveOpponent().getRating());

        if (getPlayerTotal() >= getOpponentTotal()) {
            playerCalc.setScore(1.0F);
            opponentCalc.setScore(0.0F);
        }
        else {
            playerCalc.setScore(0.0F);
            opponentCalc.setScore(1.0F);
        }
        setPlayerRating(playerCalc.getNewRating());
        getActiveOpponent().setRating(opponentCalc.getNewRating());
        refreshView();
        dispatchUserInterfaceEvent(4);
        finishRound();
    }

    public int getGameMode() {
        return gameMode;
    }

    public final int getDifficulty() {
        return difficulty;
    }

    public int getOpponentHandScore() {
        return opponentScores.get(roundIndex).get(handIndex).points;
    }

    public ArrayList<ArrayList<GinRummyScore>> getOpponentScores() {
        return opponentScores;
    }

    /**
     * For match type 1 the total is the plain match score. Otherwise it adds 100 for reaching 100,
     * 25 per hand won in this round, and 100 more when the player scored nothing; 104 points over
     * 4 winning hands against a player at 0 gives 104 + 100 + 100 + 100 = 404.
     */
    public int getOpponentTotal() {
        int score = getOpponentMatchScore();

        if (matchType == 1) {
            return score;
        }

        if (score >= 100) {
            score += 100;
        }

        score += getBonusTotal(opponentScores);

        if (getPlayerMatchScore() == 0) {
            score += 100;
        }
        return score;
    }

    /**
     * Sums only the current round, so the count restarts at 0 after nextGame.
     */
    public int getOpponentMatchScore() {
        int score = 0;
        for (GinRummyScore gs : opponentScores.get(roundIndex)) {
            score += gs.points;
        }
        return score;
    }

    public GinRummyHand getPlayerHand() {
        return playerHand;
    }

    public String getPlayerName() {
        return playerName;
    }

    public int getPlayerRating() {
        return playerRating;
    }

    public int getPlayerHandScore() {
        return playerScores.get(roundIndex).get(handIndex).points;
    }

    public ArrayList<ArrayList<GinRummyScore>> getPlayerScores() {
        return playerScores;
    }

    /**
     * Mirror of getOpponentTotal from the player's side, with the shutout bonus paid when the
     * opponent's match score is 0.
     */
    public int getPlayerTotal() {
        int score = getPlayerMatchScore();

        if (matchType == 1) {
            return score;
        }

        if (score >= 100) {
            score += 100;
        }

        score += getBonusTotal(playerScores);

        if (getOpponentMatchScore() == 0) {
            score += 100;
        }
        return score;
    }

    public int getPlayerMatchScore() {
        int score = 0;
        for (GinRummyScore gs : playerScores.get(roundIndex)) {
            score += gs.points;
        }
        return score;
    }

    /**
     * Builds an opponent from the difficulty on first use or after setDifficulty cleared it;
     * setActiveOpponent binds it to opponentHand and starts its thread.
     */
    public GinRummyOpponent getActiveOpponent() {
        if (activeOpponent == null) {
            setActiveOpponent(createOpponent());
        }
        return activeOpponent;
    }

    public SoundManager getSoundManager() {
        return SoundManager.getInstance();
    }

    public boolean isLocalMode() {
        return getGameMode() == 0;
    }

    public boolean isDeadwoodShown() {
        return refreshPending;
    }

    /**
     * In mode 0 the next deal starts at once; otherwise the user interface is notified with
     * message 103.
     */
    public void requestNewRound() {
        if (gameMode == 0) {
            queueAction(1009);
        } else {
            notifyMessage(103, null);
        }
    }

    /**
     * Replays the pending action unless it is Integer.MIN_VALUE or 0, and reports whether it did.
     * The field is cleared first, but dispatchAction records the id again for every id except 106.
     */
    public boolean applyPendingAction() {
        int pendingAction = getPendingAction();
        if (pendingAction != Integer.MIN_VALUE) {
            if (pendingAction != 0) {
                setPendingAction(Integer.MIN_VALUE);
                dispatchAction(pendingAction);
                return true;
            }
        }
        return false;
    }

    /**
     * Leaves the examination through action 1019, which runs resetHands.
     */
    public void endExamination() {
        queueAction(1019);
    }

    /**
     * Prepares a fresh deal. Outside mode 0 the player's name and rating come from stored
     * settings, "Player" and 300 by default.
     */
    @Override
    protected void initGame() {
        setPendingAction(Integer.MIN_VALUE);
        if (gameMode != 0) {
            setPlayerName(getUserInterface().getString("pref_username", "Player"));
            setPlayerRating(getUserInterface().getInt("pref_playerrating", 300));
        }
        // The first start builds the holders; later starts only empty them, so the same holder
        // objects are reused.
        if (!isStarted()) {
            createDecks();
        } else {
            clearHolders();
        }
        // Rebinding here keeps the seat AI on the current playerHand, which createDecks replaces
        // on the first start.
        if (gameMode == 0) {
            getOtherOpponent().setHand(playerHand);
        }
        if (getGameMode() == 0) {
            opponentHand.setRevealed(true);
        } else {
            opponentHand.setRevealed(false);
        }
        // Adds cards numbered 0 to 51 at the stock position and shuffles after each one; dealing
        // then happens in mode 8 through tickTimer.
        for (int i = 0; i < 52; i++) {
            stockDeck.addObject(new AndroidCard(this.stockDeck.x,
                    this.stockDeck.y, i, getBitmapManager()), null);
            this.stockDeck.shuffle();
        }
        getActiveOpponent().reset();
        if (gameMode == 0) {
            getOtherOpponent().reset();
        }
        pickedCard = null;
        setMode(8);
        resetBounds();
    }

    /**
     * Builds the holders with ids 2 to 6 and 1, the keys buildListMap positions. The anonymous
     * subclasses add sounds: dealTo from the open, stock or discard pile plays sound 1, and cards
     * added to the discard pile, or to the player's hand when it already holds more than 8, carry
     * a one-shot runner that plays a sound and then removes itself.
     */
    protected void createDecks() {
        openDeck = new FaceUpDeck(2) {

            @Override
            public void dealTo(GinRummyHand otherHand) {
                super.dealTo(otherHand);
                getSoundManager().playSound(1);

            }
        };
        openDeck.setEmptyBitmapId(56);
        stockDeck = new GinRummyDeck(3) {

            @Override
            public void dealTo(GinRummyHand otherHand) {
                super.dealTo(otherHand);
                getSoundManager().playSound(1);
            }
        };
        playerHand = new GinRummyHand(4) {
            @Override
            public AndroidGameObject addObject(AndroidGameObject card, AndroidGameObject near) {
                // The check runs before the card is added, so a hand of 9 or more plays sound 10
                // for the incoming tenth or later card, while a hand of 8 does not.
                if (this.size() > 8) {
                    card.setActionRunner(new AndroidActionRunner() {

                        @Override
                        public void run() {
                            getSoundManager().playSound(10);
                            card.setActionRunner(null);
                        }
                    });
                }
                return super.addObject(card, near);
            }
        };
        playerHand.setHighQuality(highQuality);
        discardDeck = new FaceUpDeck(5) {
            @Override
            public void dealTo(GinRummyHand otherHand) {
                super.dealTo(otherHand);
                getSoundManager().playSound(1);
            }

            @Override
            public AndroidGameObject addObject(AndroidGameObject card, AndroidGameObject insertBefore) {
                card.setActionRunner(new AndroidActionRunner() {

                    @Override
                    public void run() {
                        getSoundManager().playSound(2);
                        card.setActionRunner(null);
                    }
                });
                return super.addObject(card, insertBefore);
            }
        };
        opponentHand = new OpponentGinRummyHand(6);
        floatingPile = new FloatingPile(1);
        // All three piles take the size of bitmap 0; the hands and floating pile are not sized
        // here.
        int cardHeight = getBitmapManager().getBitmap(0).getHeight();
        int cardWidth = getBitmapManager().getBitmap(0).getWidth();
        openDeck.setHeight(cardHeight);
        openDeck.setWidth(cardWidth);
        discardDeck.setHeight(cardHeight);
        discardDeck.setWidth(cardWidth);
        stockDeck.setHeight(cardHeight);
        stockDeck.setWidth(cardWidth);
        // The order of objectHolders is the order in which the mode 5 touch scan and clearHolders
        // visit them.
        objectHolders.add(openDeck);
        objectHolders.add(stockDeck);
        objectHolders.add(discardDeck);
        objectHolders.add(opponentHand);
        objectHolders.add(playerHand);
        objectHolders.add(floatingPile);
    }

    public void requestScoreCard() {
        queueAction(1011);
    }

    /**
     * Action 1001 deals from the stock to the hand whose turn the mode shows and then tells that
     * hand's AI to play.
     */
    public void drawFromStock() {
        queueAction(1001);
    }

    public void drawFromOpen() {
        queueAction(1002);
    }

    public final int getOpponentIndex() {
        return opponentIndex;
    }

    public final GinRummyOpponent getOtherOpponent() {
        return otherOpponent;
    }

    public int getRoundIndex() {
        return roundIndex;
    }

    /** The game's database id, kept in the saved field setupTime. */
    public long getGameId() {
        return setupTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public int getMatchType() {
        return matchType;
    }

    public int getHandIndex() {
        return handIndex;
    }

    public int getPendingAction() {
        return pendingAction;
    }

    /**
     * Deals one card per step in mode 8 once idleTicks passes 300 ms, or on every step with any
     * elapsed time in mode 0, where the limit is 0.
     */
    private void tickTimer(long elapsedTime) {
        idleTicks += elapsedTime;
        int max = 300;

        if (gameMode == 0) {
            max = 0;
        }

        if (idleTicks > max) {
            idleTicks = 0;
            // The side whose turn it is gets the card whenever the sizes are equal, so it reaches
            // 11 first: with playerTurn true the deal runs P1, O1, ..., P10, O10, P11, and the
            // check below moves to mode 6 for the player to discard.
            if (playerTurn) {
                if (playerHand.size() > opponentHand.size()) {
                    stockDeck.dealTo(opponentHand);
                } else {
                    stockDeck.dealTo(playerHand);
                    setSortOption(sortOption);
                }
            } else {
                if (opponentHand.size() > playerHand.size()) {
                    stockDeck.dealTo(playerHand);
                    setSortOption(sortOption);
                } else {
                    stockDeck.dealTo(opponentHand);
                }
            }
        }
        // More than 10 cards ends the deal: the player starts in mode 6, or the opponent starts in
        // mode 7 and is told to play at once.
        if (playerHand.size() > 10) {
            setMode(6);
        } else if (opponentHand.size() > 10) {
            setMode(7);
            getActiveOpponent().onOwnTurn();
        }

    }

    /**
     * Moves to mode 0 and logs the game; goHome picks user interface event 2, otherwise event 3.
     */
    private void endGame(boolean goHome) {
        setMode(0);
        logGameEnd();
        if (goHome) {
            dispatchUserInterfaceEvent(2);
        } else {
            dispatchUserInterfaceEvent(3);
        }
    }

    /**
     * Dropping the active opponent makes the next getActiveOpponent call build one for the new
     * difficulty; the old thread is asked to stop first.
     */
    private void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
        if (activeOpponent != null) {
            activeOpponent.requestStop();
            activeOpponent = null;
        }
    }

    /**
     * Writes the current hand entry and queues a view refresh through action 1012.
     */
    private void setOpponentHandScore(int score) {
        opponentScores.get(roundIndex).get(handIndex).points = score;
        queueAction(1012);
    }

    /**
     * Bitmap 53 is drawn at the origin in high quality; otherwise the table is filled with
     * tableColor.
     */
    @Override
    protected void drawBackground(Canvas canvas) {
        if (highQuality) {
            Bitmap table = getBitmapManager().getBitmap(53);
            canvas.drawBitmap(table, 0, 0, null);
        } else {
            canvas.drawColor(tableColor);
        }
    }

    @Override
    protected void drawOverlay(Canvas canvas) {
    }

    @Override
    public int getMode() {
        return mode;
    }

    @Override
    protected void drawUnderlay(Canvas canvas) {

    }

    public final void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    /**
     * Mode 0 seats a second AI at index difficulty + 1, one past the active opponent's index,
     * binds it to playerHand and uses its name as the player's. playerHand can still be null here;
     * initGame binds it again.
     */
    public final void setGameMode(int gameMode) {
        this.gameMode = gameMode;
        if (gameMode == 0) {
            setOpponentIndex(getDifficulty() + 1);
            setOtherOpponent(AIFactory.createOpponent(getOpponentIndex(), this));
            getOtherOpponent().setHand(playerHand);
            setPlayerName(getOtherOpponent().getName());
        }
    }

    /**
     * In mode 0 the rating belongs to the seat AI and is stored under pref_playerrating_ plus its
     * name; otherwise under pref_playerrating. The null checks let this run before a user
     * interface or seat AI exists.
     */
    public final void setPlayerRating(int playerRating) {
        this.playerRating = playerRating;
        if (gameMode == 0) {
            GinRummyOpponent opponent = getOtherOpponent();
            if (opponent != null) {
                opponent.setRating(playerRating);
                UserInterface ui = getUserInterface();
                if (ui != null) {
                    ui.putInt("pref_playerrating_" + opponent.getName(), playerRating);
                }
            }
        } else {
            UserInterface ui = getUserInterface();
            if (ui != null) {
                ui.putInt("pref_playerrating", playerRating);
            }
        }
        queueAction(1012);
    }

    public void setPlayerHandScore(int score) {
        playerScores.get(roundIndex).get(handIndex).points = score;
        queueAction(1012);
    }

    /**
     * After the base reset both opponent threads are started again; in mode 0 one timer step with
     * no elapsed time runs, which deals only if idleTicks already exceeds 0 and also checks
     * whether a hand has passed 10 cards.
     */
    @Override
    public void reset() {
        super.reset();
        AndroidThread opponent = activeOpponent;
        if (opponent != null) {
            opponent.startThread();
        }
        opponent = otherOpponent;
        if (opponent != null) {
            opponent.startThread();
        }

        if (gameMode == 0){
            tickTimer(0);
        }

    }

    /**
     * Reapplies everything after a view refresh: status text, scores, sound and every stored
     * preference. An active opponent must exist by now, or this throws.
     */
    @Override
    public void markBoundsDirty() {
        super.markBoundsDirty();
        // Mode 12 is not kept across this refresh, because endExamination brings the hands back
        // and restores savedState.
        if (getMode() == 12) {
            endExamination();
        }
        showStatusText(getMode());
        if (activeOpponent == null) {
            throw new UnsupportedOperationException("No Oppenent!");
        }
        dispatchUserInterfaceEvent(4);
        // Writing each score back unchanged makes the setters queue a view refresh.
        setPlayerHandScore(playerScores.get(roundIndex).get(handIndex).points);
        setOpponentHandScore(opponentScores.get(roundIndex).get(handIndex).points);
        activeOpponent.startThread();
        if (getGameMode() == 0) {
            // Sound is forced off in mode 0; otherwise pref_sound decides, on by default.
            notifySoundListeners(false);
        } else {
            notifySoundListeners(getUserInterface().getBoolean("pref_sound", true));
        }
        setShowDeadwood(getUserInterface().getBoolean("pref_deadwood", true));
        passingAllowed = getUserInterface().getBoolean("pref_passing", false);
        autoSort = getUserInterface().getBoolean("pref_autosort", true);
        // Defaults when nothing is stored: deadwood shown, passing off, sorting on, and a 750 ms
        // discard delay.
        discardDelay = getUserInterface().getInt("pref_discarddelay", 750);
        if (gameMode != 0) {
            setPlayerName(getUserInterface().getString("pref_username", "Player"));
            setPlayerRating(getUserInterface().getInt("pref_playerrating", 300));
        }
        highQuality = getUserInterface().getBoolean("pref_highquality", true);
        if (playerHand != null) {
            playerHand.setHighQuality(highQuality);
        }
        if (opponentHand != null) {
            opponentHand.setHighQuality(highQuality);
        }
        queueAction(1012);
    }

    private void showMessage(String message) {
        notifyViewUpdate(1, message);
    }

    /**
     * A win sets matchEnded and shows message 100. A loss shows 102 if a match was already won
     * (matchEnded, also set by action 1016 and cleared by 1017), or 107 otherwise.
     */
    private void showMatchEnd(boolean wonHand) {
        if (wonHand) {
            matchEnded = true;
            notifyMessage(100, null);
        } else {
            if (matchEnded) {
                notifyMessage(102, null);
            } else {
                notifyMessage(107, null);
            }
        }
    }

    /**
     * playerTurn marks the knocker for resolveKnock: false for the active opponent, true in mode 0
     * when the mode is not 7, where the seat AI is the one knocking. Action 10 then moves
     * targetCard to openDeck and enters mode 10.
     */
    public void knock(AndroidGameObject targetCard) {
        playerTurn = false;
        if (getGameMode() == 0 && getMode() != 7) {
            playerTurn = true;
        }
        this.targetCard = targetCard;
        queueAction(10);
    }

    @Override
    protected AndroidBitmapManager createBitmapManager() {
        return GinRummyBitmapManager.getInstance();
    }

    /**
     * Checks both hands for gin, meaning exactly 10 cards with no deadwood after discard, the
     * player's hand first. With update set the winner scores 25 plus the other hand's deadwood, so
     * 14 deadwood on the other side gives 39, and the entry is marked outcome 1; playerTurn moves
     * to the winner. Every call here passes true.
     */
    private boolean checkAutoWin(boolean update) {
        boolean ginWon = false;
        RummyHand playerRummyHand = new RummyHand(playerHand);
        RummyHand opponentRummyHand = new RummyHand(opponentHand);
        if (playerHand.size() == 10 && playerRummyHand.getDeadwoodAfterDiscard() == 0) {
            int dw = opponentRummyHand.getDeadwoodAfterDiscard();
            if (update) {
                setPlayerHandScore(getPlayerHandScore() + 25 + dw);
                playerScores.get(roundIndex).get(handIndex).outcome = 1;
            }
            playerTurn = true;
            ginWon = true;
        } else if (opponentHand.size() == 10 && opponentRummyHand.getDeadwoodAfterDiscard() == 0) {
            int dw = playerRummyHand.getDeadwoodAfterDiscard();
            if (update) {
                setOpponentHandScore(getOpponentHandScore() + 25 + dw);
                opponentScores.get(roundIndex).get(handIndex).outcome = 1;
            }
            playerTurn = false;
            ginWon = true;
        }
        if (isDeadwoodShown()) {
            queueAction(1012);
        }
        return ginWon;
    }

    /**
     * A game id of 0 asks for a new game id. In local mode the rating is read back under the seat
     * opponent's key.
     */
    @Override
    protected void onUserInterfaceSet(UserInterface uiInstance) {
        // The match type is set first because getOpponentSetting reads it. difficulty is assigned
        // directly, not through setDifficulty, so an existing opponent keeps running.
        setMatchType(uiInstance.getInt("pref_matchtype", 0));
        difficulty = getOpponentSetting();
        if (setupTime == 0) {
            createNewGameId();
        }
        if (isLocalMode()) {
            setPlayerRating(
                    uiInstance.getInt(
                            "pref_playerrating_"
                                    + getOtherOpponent().getName(), 300));
        }
    }

    public final void setOpponentIndex(int opponentIndex) {
        this.opponentIndex = opponentIndex;
    }

    /**
     * The raw level is stored before the parameter is reused for the adjusted value. For example,
     * level 20 gives (20 - 50) * -6 = 180, so the think time is 750 + 2700 = 3450. Level 50 gives
     * 750, and level 80 gives (30) * -1 = -30, so the think time is 300.
     */
    public void setOpponentLevel(int opponentLevel) {
        this.opponentLevel = opponentLevel;
        // distance from the middle level 50, weighted more heavily below it
        opponentLevel = (opponentLevel - 50) * (opponentLevel < 50 ? -6 : -1);
        // Both opponents are cast to AiGinRummyOpponent, so any other GinRummyOpponent here throws
        // ClassCastException; getActiveOpponent creates one if needed, while a null otherOpponent
        // is skipped.
        AiGinRummyOpponent opponent = (AiGinRummyOpponent) getActiveOpponent();
        AiGinRummyOpponent other = (AiGinRummyOpponent) getOtherOpponent();
        int thinkTime = 750 + opponentLevel * 15;
        if (opponent != null) {
            opponent.setThinkTime(thinkTime);
        }
        if (other != null) {
            other.setThinkTime(thinkTime);
        }
    }

    /**
     * The argument must not be null. The previous opponent is asked to stop before the new one is
     * bound to opponentHand and started, and user interface event 4 follows.
     */
    private void setActiveOpponent(GinRummyOpponent activeOpponent) {
        if (this.activeOpponent != null) {
            this.activeOpponent.requestStop();
        }
        this.activeOpponent = activeOpponent;
        this.activeOpponent.setHand(opponentHand);
        this.activeOpponent.startThread();

        dispatchUserInterfaceEvent(4);
    }

    /**
     * The deal timer runs only in mode 8, before the base update moves the objects.
     */
    @Override
    public void updateObjects(long elapsedTime) {
        if (getMode() == 8) {
            tickTimer(elapsedTime);
        }
        super.updateObjects(elapsedTime);
    }

    /**
     * The two actions run in queue order: 1003 moves the card from the turn's hand to the discard
     * pile, then 1004 checks for gin and passes the turn.
     */
    public void onCardSelected(AndroidGameObject card) {
        targetCard = card;
        queueAction(1003);
        queueAction(1004);
    }

    public void setAutoSort(boolean autoSort) {
        this.autoSort = autoSort;
    }

    public void setGameId(long gameId) {
        this.setupTime = gameId;
    }

    /**
     * Counts 25 for each hand in the current round with positive points; three winning hands give
     * 75.
     */
    public int getBonusTotal(
            ArrayList<ArrayList<GinRummyScore>> scores) {
        int score = 0;
        for (GinRummyScore gs : scores.get(roundIndex)) {
            if (gs.points > 0) {
                score += 25;
            }
        }
        return score;
    }

    /**
     * Maps action ids to game steps. Mode 7 is the opponent's turn, so it selects opponentHand and
     * activeOpponent; any other mode selects playerHand and otherOpponent.
     */
    @Override
    protected void handleAction(AndroidGameAction action) {

        Integer actionId = action.type;

        if (actionId != null) {
            GinRummyHand targetHand = opponentHand;
            GinRummyOpponent activeOp = activeOpponent;
            boolean isPlayerTurnNow = getMode() != 7;
            if (isPlayerTurnNow) {
                targetHand = playerHand;
                activeOp = otherOpponent;
            }

            switch (actionId) {
                case 10:
                    openDeck.addObject(targetHand.removeObject(targetCard), null);
                    setMode(10);
                    break;
                case 10050:
                    playerHand.sort(7);
                    break;
                case 10060:
                    playerHand.sort(8);
                    break;
                case 10070:
                    playerHand.sort(3);
                    break;
                case 10080:
                    playerHand.sort(5);
                    break;
                case 100:
                    showMatchEnd(true);
                    break;
                case 101:
                    showRoundOverDialog();
                    break;
                case 102:
                    showMatchEnd(false);
                    break;
                case 103:
                    requestNewRound();
                    break;
                case 104:
                    showEndOfGameDialog();
                    break;
                case 105:
                    showEndOfGameBonusDialog();
                    break;
                case 106:
                    showScoreCardDialog();
                    break;
                case 1001:
                    // The draw is dropped when no AI drives the selected hand, as happens for
                    // playerHand while otherOpponent is unset.
                    if (activeOp == null) {
                        return;
                    }
                    stockDeck.dealTo(targetHand);
                    activeOp.onOwnTurn();
                    break;
                case 1002:
                    if (activeOp == null) {
                        return;
                    }
                    discardDeck.dealTo(targetHand);
                    activeOp.onOwnTurn();
                    break;
                case 1003:
                    discardDeck.addObject(targetHand.removeObject(targetCard), null);
                    break;
                case 1004:
                    // After a discard, gin ends the hand in mode 9. Otherwise a discard from the
                    // hand chosen for a mode other than 7 passes play to the opponent in mode 7,
                    // sorting first when autoSort is on, and a discard by the opponent gives the
                    // player the draw in mode 5.
                    if (checkAutoWin(true)) {
                        setMode(9);
                    } else {
                        if (isPlayerTurnNow) {
                            if (autoSort) {
                                targetHand.sort(sortOption);
                            }
                            setMode(7);
                        } else {
                            setMode(5);
                        }
                    }
                    break;
                case 1005:
                    playerHand.sort(0);
                    break;
                case 1006:
                    playerHand.sort(1);
                    break;
                case 1007:
                    playerHand.sort(2);
                    break;
                case 1008:
                    playerHand.sort(4);
                    break;
                case 1009:
                    startGame();
                    break;
                case 1011:
                    dispatchAction(106);
                    break;
                case 1012:
                    updateGameViews();
                    break;
                case 1013:
                    advanceOpponent();
                    break;
                case 1014:
                    endGame(false);
                    break;
                case 1015:
                    endGame(true);
                    break;
                // 1016 records a won match and starts another round; 1017 clears matchEnded and
                // restarts the ladder, since advanceOpponent raises the difficulty from -1 to 0.
                case 1016:
                    matchEnded = true;
                    restartRound();
                    break;
                case 1017:
                    difficulty = -1;
                    matchEnded = false;
                    advanceOpponent();
                    break;
                case 1018:
                    handleMatchState();
                    break;
                case 1019:
                    resetHands();
                    break;
                case 1020:
                    setMode(12);
                    break;
                case 1021:
                    setMode(2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The previous AI is asked to stop and the new one is started, but it is not bound to a hand
     * here; callers follow with setHand(playerHand). The argument must not be null.
     */
    public final void setOtherOpponent(GinRummyOpponent otherOpponent) {
        if (this.otherOpponent != null) {
            this.otherOpponent.requestStop();
        }
        this.otherOpponent = otherOpponent;
        this.otherOpponent.startThread();
    }

    /**
     * Sets the mode, shows its label, runs the mode's side effects, and records it as savedState
     * unless it is 12, 2 or 1.
     */
    @Override
    public void setMode(int mode) {
        super.setMode(mode);
        showStatusText(mode);
        switch (mode) {
            case 5:
                // In mode 0 the seat AI is offered the top discard card, the last one in the pile.
                if (gameMode == 0) {
                    getOtherOpponent().onCardOffered(discardDeck.objects.get(discardDeck.size() - 1));
                }
                break;
            case 6:
                queueAction(1012);
                // autoSort re-sorts with the last chosen option before the player discards.
                if (autoSort) {
                    setSortOption(sortOption);
                }
                if (gameMode == 0) {
                    getOtherOpponent().onOwnTurn();
                }
                break;
            case 7:
                if (!checkAutoWin(true)) {
                    // When 2 or fewer stock cards remain, the hand ends through the last-cards
                    // message instead of another draw.
                    if (stockDeck.size() > 2) {
                        // An opponent holding more than 10 cards was dealt first and only has to
                        // discard; otherwise it is offered the top discard card.
                        if (opponentHand.size() > 10) {
                            getActiveOpponent().onOwnTurn();
                        } else {
                            getActiveOpponent().onCardOffered(discardDeck.objects.get(discardDeck.size() - 1));
                        }
                    } else {
                        endHandOnLastCards();
                    }
                } else {
                    setMode(9);
                }
                break;
            case 8:
                showMessage(getUserInterface().getLabel(5));
                getSoundManager().playSound(5);
                // Restarting idleTicks makes the first card wait the full interval.
                idleTicks = 0;
                break;
            case 9:
                opponentHand.setRevealed(true);
                opponentHand.sort(0);
                // In mode 0 there are no dialogs, so the match state is handled at once.
                if (gameMode == 0) {
                    handleMatchState();
                    break;
                }
                // While both match scores are under 100, for example 95 and 60, only a new round
                // is requested through action 103 and ratings are left alone.
                if (getPlayerMatchScore() < 100 && getOpponentMatchScore() < 100) {
                    dispatchAction(103);
                    break;
                }
                // Once a side reaches 100, type 1 shows the end-of-game dialog, type 2 continues
                // the ladder and other types show the bonus dialog; ratings are updated in all
                // three cases.
                if (getMatchType() == 1) {
                    dispatchAction(104);
                } else if (getMatchType() == 2) {
                    // The ladder goes on through its own dialogs: next opponent, or rematch.
                    handleMatchState();
                } else {
                    dispatchAction(105);
                }
                updateRatings();
                break;
            case 10:
                resolveKnock();
                break;
            case 11:
                queueAction(1012);
                // The turn passes only after discardDelay, so during mode 11 the touch handler can
                // still retake the discard and cancel this queued 1004.
                queueAction(new AndroidGameAction(1004, discardDelay));
                break;
            case 12:
                showMessage(getUserInterface().getLabel(7));
                examineHands();
                break;
            case 1:
                // Mode 1 restores savedState without running its side effects and returns before
                // savedState could be overwritten.
                this.mode = savedState;
                showStatusText(this.mode);
                return;
            default:
                break;
        }

        // For example, the player in mode 6 opens the examination (12); resetHands later puts the
        // mode back to 6.
        if (mode != 12 && mode != 2 && mode != 1) {
            savedState = mode;
        }
    }

    private void setHandIndex(int handIndex) {
        this.handIndex = handIndex;
        queueAction(1012);
    }

    /**
     * Options 0 to 5 and 7 each queue the action that calls playerHand.sort with the same number;
     * 6 leaves the order, and an unknown option throws only when Constants.DEBUG is set.
     */
    public void setSortOption(int sortOption) {
        this.sortOption = sortOption;
        switch (sortOption) {
            case 0:
                queueAction(1005);
                break;
            case 1:
                queueAction(1006);
                break;
            case 2:
                queueAction(1007);
                break;
            case 3:
                queueAction(10070);
                break;
            case 4:
                queueAction(1008);
                break;
            case 5:
                queueAction(10080);
                break;
            case 6:
                // do nothing
                break;
            case 7:
                queueAction(10050);
                break;
            default:
                if (Constants.DEBUG) {
                    throw new IllegalArgumentException("Unknown sort option " + sortOption);
                }
                break;
        }
    }

    public final void setPlayerName(String playerName) {
        this.playerName = playerName;
        queueAction(1012);
    }

    /**
     * Every id except 106 (the score card) is recorded as pending, so applyPendingAction can
     * replay it after resetHands. The score card is never replayed.
     */
    public void dispatchAction(int actionId) {
        if (actionId != 106) {
            this.pendingAction = actionId;
        }

        queueAction(actionId);
    }

    /**
     * The setting is kept in refreshPending, which isDeadwoodShown reads.
     */
    public void setShowDeadwood(boolean showDeadwood) {
        this.refreshPending = showDeadwood;
    }

    /**
     * Lays out holders by id. With an 800 by 480 screen and 60 by 90 cards, handWidth is 680, the
     * piles sit at y 150 with a gap of 15, so the open pile (2) spans x 295 to 355, the stock (3)
     * 370 to 430 and the discard (5) 445 to 505, each 15 apart.
     */
    @Override
    protected HashMap<Integer, MapPoint> buildListMap(GameLayout layout) {

        int cardWidth = layout.cardWidth;
        int cardHeight = layout.cardHeight;

        int width = layout.screenWidth;
        int height = layout.screenHeight;

        // Screen size goes to the bitmap manager before any position is computed.
        getBitmapManager().setScreenHeight(height);
        getBitmapManager().setScreenWidth(width);

        HashMap<Integer, MapPoint> map = new HashMap<>();

        getBounds().set(0, 0, width, height);

        double handWidth = width - cardWidth * 2;
        int y = height / 2 - cardHeight;
        playerHand.setHandWidth(handWidth);
        opponentHand.setHandWidth(handWidth);
        int centerX = width / 2;
        int gap = cardWidth / 4;

        map.put(2, new MapPoint(
                        (int) (centerX - cardWidth * 1.5 - gap),
                        y, cardWidth, cardHeight));

        int halfCardWidth = cardWidth / 2;

        map.put(3, new MapPoint(centerX - halfCardWidth, y, cardWidth, cardHeight));

        // The hands are anchored off screen by handWidth: in the same example the player's hand
        // (4) sits at y 480 + 680 - 90 = 1070 and the opponent's (6) at -680 + 90 = -590, both at
        // x 400.
        map.put(4, new MapPoint(centerX, (int) (height + handWidth - cardHeight), cardWidth, cardHeight));

        map.put(5, new MapPoint(centerX + gap + halfCardWidth, y, cardWidth, cardHeight));

        map.put(6, new MapPoint(centerX, (int) (-handWidth + cardHeight), cardWidth, cardHeight));

        map.put(1, new MapPoint(0, 0, cardWidth, cardHeight));

        return map;
    }

    @Override
    protected void onResize(GameLayout layout) {

    }

    /**
     * The grid layout reuses the list layout.
     */
    @Override
    protected HashMap<Integer, MapPoint> buildGridMap(GameLayout layout) {
        return buildListMap(layout);
    }

    /**
     * Turns touches into card moves for the human player. A press only shows a hint, a move lifts
     * or drags a card depending on the mode, and a release drops the held card on a pile or back
     * into the hand, which may change the mode.
     */
    private final class GinRummyTouchHandler implements TouchHandler {

        @Override
        public AndroidGameAction handleTouch(AndroidGame game, AndroidTouchEvent event, GameLayout layout) {
            // In mode 0 both seats are played by AIs, so touches are ignored.
            if (isLocalMode()) {
                // ignore touch events
                return null;
            }
            if (event != null) {

                int cardWidth = layout.cardWidth;
                int cardHeight = layout.cardHeight;

                int x = (int) event.getXTouch();
                int y = (int) event.getYTouch();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // touch down
                    if (floatingPile.objects.size() == 0 && openDeck.containsPoint(x, y)) {
                        // Pressing the open pile in mode 6 with no card held shows toast 3 and
                        // changes nothing.
                        if (mode == 6) {
                            getUserInterface().showToast(3);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // drag
                    if (floatingPile.getObjects().size() > 0) {
                        // The held card follows the finger, centred horizontally with its bottom
                        // edge at the touch point.
                        floatingPile.getObjects().get(0)
                                .setPosition(x - cardWidth / 2, y - cardHeight);
                    } else {

                        switch (getMode()) {
                            case 5:
                                // In mode 5 the player draws: a card under the finger is lifted
                                // from any holder except the opponent's hand and the floating
                                // pile, which includes the stock, discard and open piles and the
                                // player's own hand.
                                int mSize = objectHolders.size();
                                for (int i = 0; i < mSize; i++) {
                                    AndroidGameObjectHolder holder = objectHolders.get(i);
                                    if (!holder.equals(opponentHand) && !holder.equals(floatingPile)) {
                                        if (holder.containsPoint(x, y)) {
                                            AndroidGameObject card = holder.removeObject(
                                                    holder.findObjectAt(x, y));
                                            if (card != null) {
                                                floatingPile.addObject(card, null);
                                                getSoundManager().playSound(1);
                                                // Only a card taken from the discard pile while
                                                // passing is off is remembered, so it cannot go
                                                // straight back.
                                                if (!passingAllowed && holder.equals(discardDeck)) {
                                                    pickedCard = card;
                                                } else {
                                                    pickedCard = null;
                                                }
                                                pickTime = System.currentTimeMillis();
                                            }
                                        }
                                    }
                                }
                                break;
                            case 6:
                                // In mode 6 only the player's own cards can be lifted,
                                // straightened for dragging.
                                if (playerHand.containsPoint(x, y)) {
                                    floatingPile.addObject(playerHand
                                                    .removeObject(playerHand.findObjectAt(x, y)),
                                            null);
                                    floatingPile.objects.get(0).setAngle(0);
                                    getSoundManager().playSound(1);
                                }
                                break;
                            case 11:
                                // In mode 11 the discard just made can be taken back during the
                                // delay: removeAction(1004) must cancel the queued turn pass, and
                                // play returns to mode 6.
                                if (discardDeck.containsPoint(x, y)
                                        && discardDeck.size() > 0
                                        && removeAction(1004)) {
                                    AndroidGameObject card = discardDeck.removeObject(
                                            discardDeck.findObjectAt(x, y));
                                    if (card != null) {
                                        floatingPile.addObject(card, null);
                                        floatingPile.objects.get(0).setAngle(0);
                                        getSoundManager().playSound(1);

                                        setMode(6);
                                    }
                                }
                                break;
                            case 12:
                                // In mode 12 the first card hit becomes dragObject, and any card
                                // on the table can be moved freely until release.
                                if (dragObject == null) {
                                    for (AndroidGameObjectHolder holder : objectHolders) {
                                        if (holder.size() > 0) {
                                            if (holder.containsPoint(x, y)) {
                                                dragObject = holder.findObjectAt(x, y);
                                            }
                                        }
                                    }
                                }
                                if (dragObject != null) {
                                    dragObject.setPosition(x - cardWidth / 2, y - cardHeight / 2);
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // release
                    dragObject = null;
                    // Nothing is dropped while mode 9 is active, so a held card stays in the
                    // floating pile.
                    if (getMode() != 9) {
                        if (floatingPile.objects.size() > 0) {
                            AndroidGameObject heldCard = floatingPile.objects.get(0);
                            switch (getMode()) {
                                case 5:
                                    // A drop near a hand card inserts beside it, and a hand above
                                    // 10 moves on to the discard step in mode 6.
                                    AndroidGameObject near = playerHand.findObjectNear(heldCard);
                                    if (near != null) {
                                        playerHand.addObject(floatingPile.removeObject(heldCard), near);
                                        if (playerHand.size() > 10) {
                                            setMode(6);
                                        }
                                        return null;
                                    } else if (playerHand.size() == 10
                                            && discardDeck.overlaps(heldCard)
                                            && (System.currentTimeMillis() - pickTime) > 200) {
                                        // With exactly 10 cards the held card goes onto the
                                        // discard pile only after being held more than 200 ms, so
                                        // a quick flick is not taken as a discard; the remembered
                                        // discard card shows toast 4 and keeps the mode, while any
                                        // other card starts mode 11.
                                        discardDeck.addObject(floatingPile.removeObject(heldCard), null);
                                        if (heldCard.equals(pickedCard)) {
                                            getUserInterface().showToast(4);
                                        } else {
                                            setMode(11);
                                        }
                                    } else {
                                        // Any other drop returns the card to the end of the hand.
                                        playerHand.addObject(floatingPile.removeObject(heldCard), null);
                                        if (playerHand.size() > 10) {
                                            setMode(6);
                                        }
                                    }
                                    break;
                                case 6:
                                    AndroidGameObject near2 = playerHand.findObjectNear(heldCard);
                                    // In mode 6 a drop on the discard pile discards unless it is
                                    // the remembered discard card, which returns to the hand with
                                    // toast 5; a drop on the open pile knocks with the player as
                                    // knocker; anywhere else reorders the hand.
                                    if (discardDeck.overlaps(heldCard)) {
                                        if (heldCard.equals(pickedCard)) {
                                            getUserInterface().showToast(5);
                                            playerHand.addObject(floatingPile.removeObject(heldCard), null);
                                        } else {
                                            discardDeck.addObject(floatingPile.removeObject(heldCard), null);
                                            setMode(11);
                                        }
                                    } else if (openDeck.overlaps(heldCard)) {
                                        openDeck.addObject(floatingPile.removeObject(heldCard), null);
                                        playerTurn = true;
                                        setMode(10);
                                    } else {
                                        playerHand.addObject(floatingPile.removeObject(heldCard), near2);
                                    }
                                    break;
                                default:
                                    break;
                            }

                        }
                    }
                }
                ArrayList<AndroidGameObjectHolder> objectHolders = getObjectHolders();
                final int sz = objectHolders.size();
                for (int i = 0; i < sz; i++) {
                    objectHolders.get(i).size();
                }
            }
            return null;
        }
    }
}
