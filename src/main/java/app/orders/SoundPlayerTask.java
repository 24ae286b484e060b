/*
 * Plays a sound in the background, either streaming it straight from a URL or first caching it as
 * a file in the app's external ringtones folder. doInBackground takes an action name plus URL,
 * file name and cache flag, makes up to three attempts one second apart, and returns a status
 * string. The play_sound_dialog action also reports to the Handler through notifyState: a start
 * message with the duration, progress messages each second from trackPlayback while playing, then
 * a finish message. One MediaPlayer, created in the constructor, serves every attempt.
 */
package app.orders;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public final class SoundPlayerTask extends AsyncTask<String, Integer, String> {
        public MediaPlayer player;
		public Context context= null;
		
		/**
		 * Receives the play_sound status messages. If it is null, notifyState sends nothing.
		 */
		public Handler handler;
		
		public SoundPlayerTask(Context context, Handler handler) {
			this.player = new MediaPlayer();
			this.handler = handler;
			this.context = context;
		}
		
		/**
		 * Canonical paths resolve ".." and links, so a name like "../a.mp3" under /x/Ringtones
		 * becomes /x/a.mp3, fails the prefix test and throws. The appended separator makes
		 * /x/RingtonesB fail too.
		 */
		private static File resolveInside(File base, String name) throws IOException {
			File file = new File(base, name);
			String rootPath = (base != null ? base : new File("")).getCanonicalPath();
			String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
			if (!file.getCanonicalPath().startsWith(prefix)) {
				throw new IOException("Invalid file name: " + name);
			}
			return file;
		}
		
		
		@Override
        public final void onPreExecute() {
        }
        public final void notifyState(int progress, String state)
        {
            if(handler == null)
                return;
            try{
            	// The bundle carries the action name, a state word ("start", "progress" or
            	// "finish") and a number: the duration, the current position or 0.
            	Message msg = new Message();
            	msg.arg1 = 3;
            	msg.arg2 = 1000;
            	
                Bundle b = new Bundle();
                b.putString("ActionName", "play_sound");
                b.putString("MessageText", state);
                b.putInt("Param", progress);
                msg.setData(b);
                handler.sendMessage(msg);
            }
            catch(Exception e){
	        	Log.e("iTaxi_Sound", "JSON :" + e.getMessage());
	        }
            
        	
        }
        /** Track and update playback progress */
        public final void trackPlayback() {
            notifyState(player.getCurrentPosition(), "progress");
            if(player.isPlaying())
            {
            	
                Runnable notification = new Runnable() {
                    @Override
                    public void run() {
                        trackPlayback();
                    }
                };
                handler.postDelayed(notification , 1000);
            }
            else
            {
                // Sent once, as soon as a check finds the player no longer playing; this ends the
                // repost chain.
                notifyState(0, "finish");
            }
        }
		@Override
		public final String doInBackground(final String... args) {
			String msg = "";

			if(args[0].equals("play_sound")){
	    		// An attempt returns at once when Ret is still true after it; otherwise the loop
	    		// sleeps one second and tries again, up to three attempts in all.
	    		for (int i = 3; i > 0; i--) {
	    			String link_sound = args[1];
	    			String link_name = args[2];
	    			String s_make_file = args[3];
	    			Boolean Ret = Boolean.TRUE;
	    			File file_sound = null;			
	    			player.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
	    			
	    			player.setOnErrorListener(new MediaErrorListener());
	    			
	    			try {
	    				// With caching, an existing file is played without downloading. Otherwise
	    				// the body is saved under the ringtones folder first.
	    				if(s_make_file.equals("1")){
	    					URL url = new URL(link_sound);
	        			    
	        			   File fpath = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
	        			   
	        			   file_sound = resolveInside(fpath, link_name);
	        			   if(!file_sound.exists())
	        			   {
	        				   Log.e("iTaxi_Sound", "Файл не найден, загружаем. " + file_sound.toString());
	        				   HttpURLConnection conn = (HttpURLConnection) new URL(link_sound).openConnection();
	        				   conn.setRequestMethod("GET");
	        				   conn.setConnectTimeout(7000);
	        				   conn.connect();
	        				   
	        				   FileOutputStream output = new FileOutputStream(file_sound);
	        				   InputStream input = conn.getInputStream();
	        				   // This is the Content-Length header value, or -1 when it is absent.
	        				   // The completeness check below compares the received byte count
	        				   // against it.
	        				   int totalSize = conn.getContentLength();
	        				   Log.e("iTaxi_Sound", "LEN :" + totalSize);
	        				    byte data[] = new byte[100000];
	        				    int downloadedSize = 0;
	        				    
	        				    int count;
	        				    try {
	        				    // Copies until read returns end of stream (-1); the finally block
	        				    // closes both streams even if a read or write throws.
	        				    while ((count = input.read(data)) > 0) {
	        				    	// записываем порцию байтов из файла в поток вывода
	        				        output.write(data, 0, count);
	        				        Log.d("iTaxi_Sound", "Load: totalSize:"+ totalSize+" downloadedSize:"+downloadedSize);
	        				        downloadedSize += count;
	        				    }
	        				    } finally {
	        				    // закрываем потоки
	        				    output.close();
	        				    input.close();
	        				    }
	        				    // incomplete download: drop the file, skip playback and retry
	        				    if(downloadedSize != totalSize)
	        				    {
	        				        // Example: header 50000, received 48000, so the partial file
	        				        // is removed and Ret turns false. Playback is skipped and the
	        				        // loop retries, downloading again since the file no longer
	        				        // exists.
	        				        file_sound.delete();
	        				        Log.d("iTaxi_Sound", "Ошибка !: totalSize:"+ totalSize+" downloadedSize:"+downloadedSize);
	        				        Ret = Boolean.FALSE;
	        				    }
	        				    
	        			   }
	        			   
	    				}else{
	    					// Without caching, the player streams straight from the URL.
	    					player.setDataSource(link_sound);
	    				}
	    				// The cached file is set as the data source only after a complete download
	    				// or when it already existed. prepare() runs synchronously on this
	    				// background thread.
	    				if(Ret){
		    				if(s_make_file.equals("1")){
		        				player.setDataSource(file_sound.getPath());
		        			   }
		    				player.prepare();
		    				player.start();
	    				}
	    				
    				} catch (MalformedURLException e) {
    					Log.e("iTaxi_Sound", "Ошибка1 "+e.getMessage());
	    				// A failed attempt in cache mode removes the file so that a broken copy is
	    				// not played next time.
	    				if(s_make_file.equals("1")){
	    					if(file_sound != null)
	    					     file_sound.delete();
	    				}
    				} catch (IOException e) {
    					Log.e("iTaxi_Sound", "Ошибка2 "+e.getMessage());
	    				if(s_make_file.equals("1")){
	    					if(file_sound != null)
	    					     file_sound.delete();
	    				}
    				}
	    			
	    			
	    			if(Ret){
	    				return "OK регистрация";
	    			}
	    			try {
	    				Thread.sleep(1000);
	    			} catch (InterruptedException e) {
	    			    e.printStackTrace();
	    			}
	    		}
	    		return "Ошибка регистрации";
			}else if(args[0].equals("play_sound_dialog")){
	    		for (int i = 3; i > 0; i--) {
	    			String link_sound = args[1];
	    			String link_name = args[2];
	    			String s_make_file = args[3];
	    			Boolean Ret = Boolean.TRUE;
	    			File file_sound = null;			
	    			
	    			try {
	    				if(s_make_file.equals("1")){
	        			   File fpath = context.getExternalFilesDir(Environment.DIRECTORY_RINGTONES);
	        			   
	        			   file_sound = resolveInside(fpath, link_name);
	        			   if(!file_sound.exists())
	        			   {
	        				   HttpURLConnection conn = (HttpURLConnection) new URL(link_sound).openConnection();
	        				   conn.setRequestMethod("GET");
	        				   conn.setConnectTimeout(7000);
	        				   conn.connect();
	        				   
	        				   FileOutputStream output = new FileOutputStream(file_sound);
	        				   InputStream input = conn.getInputStream();
	        				   int totalSize = conn.getContentLength();
	        				    // Same download and completeness check as play_sound, but read in
	        				    // 2048-byte chunks.
	        				    byte data[] = new byte[2048];
	        				    int downloadedSize = 0;
	        				    
	        				    int count;
	        				    try {
	        				    while ((count = input.read(data)) > 0) {
	        				    	// записываем порцию байтов из файла в поток вывода
	        				        output.write(data, 0, count);
	        				        Log.d("iTaxi_Sound", "Load: totalSize:"+ totalSize+" downloadedSize:"+downloadedSize);
	        				        downloadedSize += count;
	        				    }
	        				    } finally {
	        				    // закрываем потоки
	        				    output.close();
	        				    input.close();
	        				    }
	        				    // incomplete download: drop the file, skip playback and retry
	        				    if(downloadedSize != totalSize)
	        				    {
	        				        file_sound.delete();
	        				        Log.d("iTaxi_Sound", "Ошибка !: totalSize:"+ totalSize+" downloadedSize:"+downloadedSize);
	        				        Ret = Boolean.FALSE;
	        				    }
	        				    
	        			   }
	        			   
	    				}else{
	    					player.setDataSource(link_sound);
	    				}
	    				if(Ret){
		    				if(s_make_file.equals("1")){
		        				player.setDataSource(file_sound.getPath());
		        			   }
		    				player.prepare();
		    				// The duration is sent as the start message's number before playback
		    				// begins.
		    				notifyState(player.getDuration(), "start");
		    				player.start();
		    				// Starts the once-a-second progress chain on the handler.
		    				trackPlayback();
	    				}
	    				
    				} catch (MalformedURLException e) {
	    				if(s_make_file.equals("1")){
	    					if(file_sound != null) {
	    					     file_sound.delete();
	    					     Ret = Boolean.FALSE;
	    					}
	    				}
    				} catch (IOException e) {
	    				if(s_make_file.equals("1")){
	    					// Here a failure in cache mode also marks the attempt failed and
	    					// resets the player, so the next loop attempt can set a new data
	    					// source. Without caching, Ret stays true and the task returns
	    					// success.
	    					if(file_sound != null) {
	    					     file_sound.delete();
	    					     Ret = Boolean.FALSE;
	    					     player.reset();
	    					}
	    				}
    				}
	    			
	    			
	    			if(Ret){
	    				return "OK регистрация";
	    			}
	    			try {
	    				Thread.sleep(1000);
	    			} catch (InterruptedException e) {
	    			    e.printStackTrace();
	    			}
	    		}
	    		return "Ошибка регистрации";
			}
        	// Reached only for an unrecognised action name.
        	return msg;
		}
	}
