/*
 * Connects a player screen to PlayerMediaService: bindService starts and binds the service, and
 * once the connection delivers its local binder the presenter installs a listener that forwards
 * loading, ready, status and error events to the view. Playback commands reach the service only
 * while it is bound; otherwise some report service_not_ready to the view and others do nothing or
 * return false, null or 0. A main-thread Handler polls position and duration each second to drive
 * the view's seek bar, pausing while the user drags it. Playlists come from a list given to
 * initializePlaylist, or else from the catalog or favorites for a source type.
 */
package com.mivorio.dev540689.app524253.presenters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

import com.mivorio.dev540689.app524253.Config;
import com.mivorio.dev540689.app524253.DatabaseHelper.DatabaseUnified;
import com.mivorio.dev540689.app524253.Helper.ApplicationPrefs;
import com.mivorio.dev540689.app524253.Helper.PlaylistCatalog;
import com.mivorio.dev540689.app524253.Helper.Utils;
import com.mivorio.dev540689.app524253.Interfaces.PlayerContract;
import com.mivorio.dev540689.app524253.Models.AudioModel;
import com.mivorio.dev540689.app524253.R;
import com.mivorio.dev540689.app524253.services.OnPlayerListener;
import com.mivorio.dev540689.app524253.services.PlayerMediaService;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlayerPresenter implements PlayerContract.Presenter {
 public static final int TYPE_ONLINE=0,TYPE_OFFLINE=1;
 public static final int OFFLINE_FAVORITES=2;
 public static final int ONLINE_FAVORITES=3;
 private static final String TAG="PlayerPresenter";
 private final PlayerContract.View view;
 private final Context context;
 private final ApplicationPrefs prefSettings;
 private final DatabaseUnified databaseHelper;
 private PlayerMediaService playerService;
 private boolean isBound=false,bindingRequested=false;
 /**
  * Last duration read by the seek tick; the seek methods convert percentages with it and skip the
  * conversion while it is 0.
  */
 private long currentDuration=0;

 private List<AudioModel> currentPlaylist=new ArrayList<>();
 private final Handler seekHandler=new Handler(Looper.getMainLooper());
 /**
  * Reposts itself every second even while the service is unbound, so it runs until stopSeekUpdates
  * removes it. Progress is a percentage: 90_000ms of 360_000ms gives 25.
  */
 private final Runnable updateSeekRunnable=new Runnable(){ @Override public void run(){
  if(isBound&&playerService!=null){
   long position=playerService.getCurrentPosition(),duration=playerService.getDuration();currentDuration=duration;
   int progress=duration>0?(int)Math.min(100,(position*100)/duration):0;
   String currentTime=formatTime(position),totalTime=formatTime(duration);
   view.updateSeekBar(progress,currentTime,totalTime);
  } seekHandler.postDelayed(this,1000);
 }};

 private final ServiceConnection serviceConnection=new ServiceConnection(){
  // Only a PlayerMediaService.LocalBinder is accepted; listeners are installed before
  // view.onServiceConnected so events reach the view from the start.
  @Override public void onServiceConnected(ComponentName name,IBinder binder){ if(binder instanceof PlayerMediaService.LocalBinder){ PlayerMediaService.LocalBinder localBinder=(PlayerMediaService.LocalBinder)binder;playerService=localBinder.getService();isBound=true;setupPlayerListeners();view.onServiceConnected();}
  else{ Log.e(TAG,"نوع binder غير صالح");view.showError(context.getString(R.string.service_connection_error)); }}
  // Clears the bound state but leaves bindingRequested set, so a later unbindService still calls
  // context.unbindService.
  @Override public void onServiceDisconnected(ComponentName name){ isBound=false;playerService=null;
 }};

 public PlayerPresenter(PlayerContract.View view,Context context,ApplicationPrefs settings,DatabaseUnified db){ this.view=view;this.context=context;this.prefSettings=settings;this.databaseHelper=db; }

 private void setupPlayerListeners(){ if(playerService==null) return;
  // Each status event reapplies repeat and shuffle from the stored preferences, so values passed
  // to toggleRepeat or toggleShuffle last only until the next status change unless the preferences
  // hold the same values.
  playerService.setOnPlayerListener(new OnPlayerListener(){
   @Override public void onPlayerLoading(){ view.updatePlayerLoading(true);
   } @Override public void onPlayerReady(){ view.updatePlayerLoading(false);view.onPlaybackReady();
   } @Override public void onPlayerStatus(boolean playing,AudioModel model){ view.updatePlaybackStatus(playing,model);updateRepeatAndShuffleStates();
   } @Override public void onPlayerError(String error){ view.updatePlayerLoading(false);view.onPlaybackError(error);
  }});
 }
 /**
  * Detaches the listener before unbinding so no more callbacks reach the view; an
  * IllegalArgumentException from the unbind is logged, and seek updates stop whether or not a
  * binding was requested.
  */
 @Override public void unbindService(){ if(bindingRequested){ PlayerMediaService service=playerService;if(service!=null) service.setOnPlayerListener(null); try{ context.unbindService(serviceConnection); }catch(IllegalArgumentException e){ Log.e(TAG,"الخدمة غير مربوطة",e); }isBound=false;bindingRequested=false;playerService=null;} stopSeekUpdates();}
 @Override public boolean isPlaying(){ return isServiceReady()&&playerService.isPlaying(); }
 /**
  * Removing before posting keeps a single tick loop even if this is called twice.
  */
 @Override public void startSeekUpdates(){ seekHandler.removeCallbacks(updateSeekRunnable); seekHandler.post(updateSeekRunnable); }
 @Override public void stopSeekUpdates(){ seekHandler.removeCallbacks(updateSeekRunnable); }
 @Override public void toggleShuffle(boolean shuffled){ if(isServiceReady()) playerService.setShuffle(shuffled); }
 @Override public void toggleRepeat(boolean repeating){ if(isServiceReady()) playerService.setRepeat(repeating); }
 @Override public void initPlaylist(int type,int position){ if(!isServiceReady()){view.showError(context.getString(R.string.service_not_ready));return;}
  // A list set by initializePlaylist takes precedence over the type; an out-of-range position
  // falls back to the first track.
  try{ List<AudioModel> list=currentPlaylist;if(list.isEmpty()) list=getPlaylistForType(type); if(list.isEmpty()){ view.showError(context.getString(R.string.empty_playlist));return; } int safePosition=position;if(safePosition<0||safePosition>=list.size()) safePosition=0;playerService.setPlaylist(list);playerService.setCurrentPosition(safePosition); playerService.playTrack(safePosition);view.onPlaylistInitialized();
  }catch(Exception e){ Log.e(TAG,"خطأ في تهيئة قائمة التشغيل",e);view.showError(context.getString(R.string.error_loading_playlist)); }}
 /**
  * Types 0 and 1 read the catalog, OFFLINE_FAVORITES and ONLINE_FAVORITES read favorites stored
  * under TYPE_OFFLINE and TYPE_ONLINE, and any other value goes to the favorites query unchanged;
  * a thrown exception yields an empty list.
  */
 private List<AudioModel> getPlaylistForType(int type){ try{ switch(type){ case TYPE_ONLINE: case TYPE_OFFLINE: return PlaylistCatalog.snapshot(type,null); case OFFLINE_FAVORITES: return getFavorites(TYPE_OFFLINE); case ONLINE_FAVORITES: return getFavorites(TYPE_ONLINE); default: return getFavorites(type);}}catch(Exception e){ Log.e(TAG,"خطأ في الحصول على قائمة التشغيل للمصدر: "+type,e); return new ArrayList<>();}}
 private List<AudioModel> getFavorites(int type){ if(databaseHelper==null) return new ArrayList<>();
  // The result is copied into a new list, and a missing helper or a null result gives an empty
  // one.
  List<AudioModel> source=databaseHelper.getAllFavorites(type);return source==null?new ArrayList<>():new ArrayList<>(source);}
 /**
  * Stores a copy, so later changes to the caller's list are not seen; if the service is not yet
  * bound the list waits for initPlaylist.
  */
 @Override public void initializePlaylist(List<AudioModel> playlist){ currentPlaylist=playlist!=null?new ArrayList<>(playlist):new ArrayList<>();
  if(isServiceReady()){playerService.setPlaylist(currentPlaylist);view.onPlaylistInitialized();}}
 @Override public AudioModel getCurrentTrack(){ return isServiceReady()?playerService.getCurrentTrack():null; }
 private boolean isServiceReady(){ return isBound&&playerService!=null;
 }
 /**
  * Stopping the tick keeps polled positions from overwriting the bar while the user drags.
  */
 @Override public void onSeekStart(){ seekHandler.removeCallbacks(updateSeekRunnable);view.onSeekStart();
 }
 /**
  * Only the labels follow the drag; the service position is unchanged until onSeekEnd. Progress 50
  * of a 200_000ms track shows 01:40.
  */
 @Override public void onSeekProgressChanged(int progress){ if(currentDuration>0){ long seekPosition=(progress*currentDuration)/100;view.updateSeekBar(progress,formatTime(seekPosition),formatTime(currentDuration));}}
 /**
  * Seeks only when a duration is known (progress 50 of 200_000ms goes to 100_000ms), then restarts
  * polling whether or not it sought.
  */
 @Override public void onSeekEnd(int progress){ if(isServiceReady()){ long position=(progress*currentDuration)/100;if(currentDuration>0) playerService.seekTo(position);}
  startSeekUpdates();view.onSeekEnd();
 }
 /**
  * Minutes are not wrapped into hours: 125_000ms gives 02:05 and one hour gives 60:00.
  */
 private String formatTime(long milliseconds){ long minutes=milliseconds/60_000,seconds=(milliseconds%60_000)/1_000;return String.format(Locale.getDefault(),"%02d:%02d",minutes,seconds);}
 @Override public void playPause(){ if(isServiceReady()){ if(playerService.isPlaying()) playerService.pause();else playerService.play(); }else{ view.showError(context.getString(R.string.service_not_ready)); }}
 @Override public boolean retryCurrentTrack(){ return isServiceReady()&&playerService.retryCurrentTrack(); }
 /**
  * Returns false without a bound service; otherwise the minutes go to the service and true is
  * returned.
  */
 @Override public boolean setSleepTimer(long minutes){ if(!isServiceReady()) return false;
  playerService.setSleepTimerMinutes(minutes);return true;
 }
 @Override public void clearSleepTimer(){ if(isServiceReady()) playerService.clearSleepTimer(); }
 @Override public long getSleepTimerRemainingMillis(){ return isServiceReady()?playerService.getSleepTimerRemainingMillis():0; }
 /**
  * A full turn around the view center at constant speed, restarting forever, with one turn lasting
  * Config.rotateDuration.
  */
 @Override public Utils.PausableRotateAnimation createRotateAnimation(){ Utils.PausableRotateAnimation animation=new Utils.PausableRotateAnimation(0,360,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);animation.setDuration(Config.rotateDuration);animation.setRepeatCount(Animation.INFINITE);animation.setRepeatMode(Animation.RESTART);animation.setInterpolator(new LinearInterpolator());return animation; }
 @Override public void next(){ if(isServiceReady()) playerService.next(); else view.showError(context.getString(R.string.service_not_ready)); }
 @Override public void previous(){ if(isServiceReady()) playerService.previous(); else view.showError(context.getString(R.string.service_not_ready)); }
 private void updateRepeatAndShuffleStates(){ if(isServiceReady()){ playerService.setRepeat(prefSettings.isPlayerRepeat());playerService.setShuffle(prefSettings.isPlayerRandom()); }}
 /**
  * bindingRequested blocks a second bind until unbindService resets it; it holds bindService's
  * result, so a refused bind leaves it false and allows a retry. Starting the service before
  * binding means unbinding alone does not end it.
  */
 @Override public void bindService(){ if(bindingRequested) return; try{ Intent intent=new Intent(context,PlayerMediaService.class);context.startService(intent);bindingRequested=context.bindService(intent,serviceConnection,Context.BIND_AUTO_CREATE); if(!bindingRequested){ view.showError(context.getString(R.string.service_bind_failed)); } }catch(SecurityException e){ Log.e(TAG,"استثناء أمان في ربط الخدمة",e); view.showError(context.getString(R.string.service_permission_error)); }catch(Exception e){ Log.e(TAG,"خطأ في ربط الخدمة",e);view.showError(context.getString(R.string.service_bind_error)); }}
}
