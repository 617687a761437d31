package jp.co.cymevan.nekoatsume;

/** The screen's list of timed effects (GameScreen.effectList); the game queues none, so it holds nothing. */
public class EffectList {
}
