/*
 * Plays one looping music track at a time, with a volume built from the player's music preference
 * times three scales: dim, transition and a static platform scale. Fades and dims run on two
 * libGDX Timers, and each timer step changes one scale and calls refreshMusicVolume.
 * transitionToMusic starts a fade-out. Once the fade timer has no tasks left, update, which must
 * be called every frame, swaps the track and fades it in. playMusic switches at once, with no
 * fade.
 */
package com.miriro.orixo.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.Timer.Task;
import com.miriro.orixo.Orixo;

public class MusicSoundManager {

	// Number of volume steps per fade
	private static final int finalMusicTimerCalls = 15;

	/**
	 * Assigned from outside; as static floats they start at 0, so music and sounds stay silent
	 * until set.
	 */
	public static float soundVolumePlatformScale;
	public static float musicVolumePlatformScale;
	/**
	 * Static so that the static getMusicVolumeScaler can read them; each constructor resets both
	 * to 1.
	 */
	private static float musicVolumeDimScale;
	private static float musicVolumeTransitionScale;
	private Orixo myGame;
	private final String TAG = getClass().getSimpleName();
	private boolean wasMusicPlayingOnPause;
	
	private Music music;
	private MusicTitle currentMusicTitle;
	private boolean musicTransitionStarted;
	/**
	 * A transition is pending while started is true and ended is false; actMusicTransition clears
	 * both once the new track starts.
	 */
	private boolean musicTransitionEnded;

	/**
	 * Separate timers let a dim and a fade run together without clear() on one cancelling the
	 * other.
	 */
	private Timer musicDimVolumeTimer;
	private Timer musicTransitionVolumeTimer;

	public static enum MusicTitle{
		MUSIC_CLASSIC(Assets.musicClassic),
		MUSIC_WORMHOLE(Assets.musicWormhole),;

		AssetDescriptor<Music> descriptor;
		
		private MusicTitle(AssetDescriptor<Music> descriptor) {
			this.descriptor = descriptor;
		}
	}

	public MusicSoundManager(Orixo game){
		this.myGame = game;
		musicVolumeDimScale = 1f;
		musicVolumeTransitionScale = 1f;
		musicTransitionStarted = false;
		musicTransitionEnded = true;
		musicDimVolumeTimer = new Timer();
		musicTransitionVolumeTimer = new Timer();
	}
	
	public void onGamePause(){
		// Requires a track set by playMusic or a transition; remembers the playing state so resume
		// restarts only music that the pause interrupted.
		wasMusicPlayingOnPause = music.isPlaying();
		music.pause();
	}
	
	public void onGameResume(){
		if(wasMusicPlayingOnPause)
			music.play();
	}

	public void fadeOutMusic(){
		Gdx.app.log(TAG, "Fade out music");
		// A full fade from full volume lasts 5 seconds
		final float finalMusicTimerDuration = 5f*musicVolumeTransitionScale/finalMusicTimerCalls;
		final float delta = musicVolumeTransitionScale/(finalMusicTimerCalls);
		// Cancels any fade still running, so the new one starts from the current level without an
		// older task pulling the other way.
		musicTransitionVolumeTimer.clear();
		musicTransitionVolumeTimer.scheduleTask(new Task(){
			@Override
			public void run() {
				musicVolumeTransitionScale = MathUtils.clamp(musicVolumeTransitionScale - delta, 0, 1);
				refreshMusicVolume();
			}
		}, 0f, finalMusicTimerDuration, finalMusicTimerCalls);
	}

	public void fadeInMusic(){
		Gdx.app.log(TAG, "Fade in music");
		// A full fade from silence lasts 5 seconds
		final float finalMusicTimerDuration = (1f - musicVolumeTransitionScale)*5f/finalMusicTimerCalls;
		final float delta = (1f - musicVolumeTransitionScale)/(finalMusicTimerCalls);
		musicTransitionVolumeTimer.clear();
		musicTransitionVolumeTimer.scheduleTask(new Task(){
			@Override
			public void run() {
				musicVolumeTransitionScale = MathUtils.clamp(musicVolumeTransitionScale + delta, 0, 1);
				refreshMusicVolume();
			}
		}, 0f, finalMusicTimerDuration, finalMusicTimerCalls); 
	}

	public void dimMusic(){
		Gdx.app.log(TAG, "Dim music");
		// Dims toward a floor of 0.25, taking 0.6 s for the full drop from 1 and less from a
		// partly dimmed level; from 0.55 it takes 0.24 s in steps of 0.02.
		final float initialTimerDuration = Math.abs(musicVolumeDimScale - .25f)*.6f/.75f;
		final float finalMusicTimerDuration = initialTimerDuration/(finalMusicTimerCalls);
		final float delta = (musicVolumeDimScale - .25f)/(finalMusicTimerCalls);
		musicDimVolumeTimer.clear();
		musicDimVolumeTimer.scheduleTask(new Task(){
			@Override
			public void run() {
				// The 0.25 floor stops any extra run from dimming below the target.
				musicVolumeDimScale = MathUtils.clamp(musicVolumeDimScale - delta, .25f, 1);
				refreshMusicVolume();
			}
		}, 0f, finalMusicTimerDuration, finalMusicTimerCalls);
	}
	
	public void undimMusic(){
		Gdx.app.log(TAG, "Undim music");
		// Same rate as dimMusic, back up to 1: from 0.25 it takes 0.6 s in steps of 0.05.
		final float initialTimerDuration = Math.abs(1f - musicVolumeDimScale)*.6f/.75f;
		final float finalMusicTimerDuration = initialTimerDuration/(finalMusicTimerCalls);
		final float delta = (1f - musicVolumeDimScale)/(finalMusicTimerCalls);
		musicDimVolumeTimer.clear();
		musicDimVolumeTimer.scheduleTask(new Task(){
			@Override
			public void run() {
				musicVolumeDimScale = MathUtils.clamp(musicVolumeDimScale + delta, .25f, 1);
				refreshMusicVolume();
			}
		}, 0f, finalMusicTimerDuration, finalMusicTimerCalls);
	}
	
	public static float getMusicVolumeScaler() {
		// Multiplies the three scales; dim 0.25, mid-fade 0.5 and platform 0.8 give 0.1.
		return musicVolumeDimScale * musicVolumeTransitionScale
				* musicVolumePlatformScale;
	}

	public static float getSoundVolumeScaler() {
		return soundVolumePlatformScale;
	}

	public void refreshMusicVolume(){
		if(music != null)
			music.setVolume(myGame.preferences.isMusicEnabled()?MathUtils.clamp(myGame.preferences.getMusicVolume() * getMusicVolumeScaler(), 0, 1):0);
	}

	public void playMusic(MusicTitle title){
		Gdx.app.log(TAG, "Playing music: " + title);
		// Asking for the title that is already current does nothing, so a playing track is not
		// restarted.
		if(currentMusicTitle != title){
			// Cancels any pending transition and fade and restores full transition volume before
			// switching at once.
			musicTransitionStarted = false;
			musicTransitionEnded = true;
			currentMusicTitle = title;
			musicTransitionVolumeTimer.clear();
			musicVolumeTransitionScale = 1f;
			setMusicTo(currentMusicTitle);
		}
	}
	
	/**Asynchronously fades out the music; once the fade-out ends, switches to the new music and fades it back in.*/
	public void transitionToMusic(MusicTitle title){
		// The title is recorded now, but the old track keeps playing until the fade-out ends; a
		// repeat call with the same title is ignored.
		if(currentMusicTitle != title){
			Gdx.app.log(TAG, "Transitioning to music: " + title);
			musicTransitionStarted = true;
			musicTransitionEnded = false;
			currentMusicTitle = title;
			fadeOutMusic();
		}
	}

	private void setMusicTo(MusicTitle title){
		if(music != null){
			music.stop();
		}
		// The descriptor's asset must already be loaded in the asset manager.
		music = myGame.assets.manager.get(title.descriptor);
		music.setLooping(true);
		refreshMusicVolume();
		// Stopping before play restarts the track from its start, even if the same Music was
		// already playing or paused.
		music.stop();
		music.play();
	}
	
	private void actMusicTransition(float delta){	
		if(musicTransitionStarted){
			if(!musicTransitionEnded){
				// An empty timer means every fade-out run has finished, so the swap happens at the
				// faded level.
				if(musicTransitionVolumeTimer.isEmpty()){
					setMusicTo(currentMusicTitle);
					fadeInMusic();
					musicTransitionStarted = false;
					musicTransitionEnded = true;
				}
			}		
		}
	}
	
	public void update(float deltaTime){
		// Must run every frame for a pending transition to complete.
		actMusicTransition(deltaTime);
	}
}
