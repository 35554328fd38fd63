/*
 * Runs a three-reel slot machine game on a SurfaceView. A tap or a shake starts a MyThread that
 * scrolls three strip bitmaps at random per-column speeds, and the first tap after resume asks the
 * server over XMPP for the round's number and winning number. Replies reach the main thread
 * through a weak-reference Handler. A matching number sets isErnie, which the drawing thread
 * checks when it stops so it can store the win, draw the win frame and request the claim dialog. A
 * stored win stays claimable for seven days, and the play count is sent when the surface is
 * destroyed.
 */
package com.evtenix.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jivesoftware.smack.packet.IQ;
import org.galvomex.R;
import org.evtenix.main.MainApplication;
import org.evtenix.main.YSBaseActivity;
import org.evtenix.main.obeserver.onPacketListener;
import org.evtenix.main.share.view.CustomDialog;
import org.evtenix.main.share.view.CustomDialogFactory;
import org.evtenix.xmpp.XmppConnectionManager;
import org.yx.common.lib.core.utils.StrUtil;
import org.yx.common.lib.core.xmpp.iq.ReIQ;
import org.yx.common.lib.core.xmpp.iq.ReItem;

/**
 * 老虎机摇奖游戏
 */
public class TigerActivity extends YSBaseActivity {

	Context m_ct;
	/**
	 * Written by MyView.surfaceChanged and read by MyThread's field initializers, so a thread
	 * built before the surface reports its size lays out every rectangle with zero sizes.
	 */
	public int m_width = 0;
	public int m_height = 0;
	Button bt;
	/**
	 * True while the reels spin; onErnieClick uses it to choose between the start branch and the
	 * stop branch.
	 */
	boolean bt_stop;
	/**
	 * True until the first tap after each resume; that tap hides the cover image and requests a
	 * fresh number from the server.
	 */
	boolean first;
	MyView myView;
	FrameLayout fl;
	ImageView iv;
	ShakeListener mShakeListener = null;
	private MediaPlayer mediaPlayer;
	private MyThread myThread=null;
	
	/**
	 * Pixels each column advances per frame, filled by the MyThread constructor and read by
	 * drawColumn on the drawing thread.
	 */
	int []speed={0,0,0};//速度
	/**
	 * Written on the main thread by a case-1 reply, then read and cleared by the drawing thread
	 * after its loop ends; volatile so the drawing thread sees the write.
	 */
	volatile boolean  isErnie=false;//中奖
	private int m_playedCount = 0;//游戏次数
	int m_rewardnumber = 0;		  //中奖号码
	int m_rewardamount = 0;		  //中奖金额
	/**
	 * MediaPlayer.create returns a player that is already prepared, so the first start skips
	 * prepare(). After stop() the player must be prepared again before start() will work.
	 */
	boolean first_music = true;
	
	/**
	 * Created on the main thread, so every server reply and thread signal posted to it is handled
	 * there.
	 */
	private final Handler mHandler = new CustomHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_tiger);
		fl=(FrameLayout)findViewById(R.id.game_fl);
		myView=new MyView(this);
		fl.addView(myView);
		iv=new ImageView(this);
		iv.setBackgroundResource(R.drawable.pane);
		fl.addView(iv);
		bt=(Button)findViewById(R.id.ernie);
		bt_stop=false;
		first=true;
		m_ct=this;
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new myListener());
 	    mediaPlayer = MediaPlayer.create(m_ct, R.raw.tiger);
 	    mediaPlayer.setLooping(true);
 	    
 	    // A win stored by an earlier run can bring up the claim dialog as soon as the activity is
 	    // created.
 	    getRewardData();
	}
	
	/**
	 * The field is nulled in finally, so a later call does nothing even if release() threw.
	 */
	private void killMediaPlayer() {  
       if(mediaPlayer!=null)  
       {   
    	 try{
	         mediaPlayer.release();  
    	 }
    	 catch(Exception e){
    		 e.printStackTrace();
    	 }
    	 finally{
    		 mediaPlayer = null; 
    	 }
       }  
    }
	
	@Override
	protected void onPause() {
		// Clearing isRun ends the drawing loop after its current frame, and because isRun is then
		// false the thread does not post message 5. stop() can throw IllegalStateException in some
		// player states, which is caught here.
		if(myThread!=null){
			myThread.isRun=false;
		}
		try{
		   if (mediaPlayer != null) {
	           mediaPlayer.stop();
	       }
		}
		catch(IllegalStateException e){
    		 e.printStackTrace();
    	}
		super.onPause();
		Log.d("Tiger", "onPause() is called");
	}
	
	@Override
	protected void onResume() {
		// Re-arming first makes the next tap show a fresh round: the cover image is shown again
		// and a new number will be requested.
		first=true;
		iv.setVisibility(ImageView.VISIBLE);
		super.onResume();
		Log.d("Tiger", "onResume() is called");
	}
	
	//点击事件处理，开始和停止点击处理
	public void onErnieClick(View v){
		if(first){
			iv.setVisibility(ImageView.INVISIBLE);
			// The request is asynchronous, so the reels below start spinning before the reply
			// arrives and may stop before isErnie is set.
			getNumber();//发送请求游戏请求
			first=false;
		}
		
		// Stop branch: the drawing thread ends on its own, and the shake listener is started again
		// to pair with the stop() it receives in onShake.
		if(bt_stop){
			bt_stop=false;
			myThread.isRun=false;
			mShakeListener.start();
			bt.setText("摇奖");
			try{
				if (mediaPlayer != null) {
			           mediaPlayer.stop();
			     }
			}
			catch(IllegalStateException e){
	    		 e.printStackTrace();
	    	}
			
			Log.d("游戏停止", "m_rewardnumber="+m_rewardnumber);
		}
		else{
			bt_stop=true;
			bt.setText("停止");
			// Counts every round started in this activity; the total is never reset and is what
			// quit reports.
			m_playedCount ++;
			// A new thread is built for each round because a Thread cannot be started twice;
			// holder was set by the MyView constructor.
			myThread=new MyThread(holder);
			myThread.setName("TigerGame");
			myThread.start();	
			try{
				if (mediaPlayer != null) {
			           if(first_music){
			        	   first_music = false;
			           }
			           else{
			        	   // From the second round on, the player left stopped by a previous round
			        	   // is prepared before it is started again.
			        	   mediaPlayer.prepare();
			           }
			           mediaPlayer.start();
			    }
			}
			catch(Exception e){
	    		 e.printStackTrace();
	    	}
		}
	}
	
	//设置奖励号码和时间
	private void setRewardData(int number, long time){
		// Stores the win number and the time it was won; the pair (0, 0) marks that no win is
		// pending.
		SharedPreferences sp = getSharedPreferences("evtenix_sp", Context.MODE_PRIVATE);  
		SharedPreferences.Editor ed = sp.edit();  
		ed.putLong("rewardtime", time);  
		ed.putInt("rewardnumber", number);  
		ed.commit();
	}
	
	//读取奖励的号码和时间
	private void getRewardData(){
	    // Reads a stored win and offers it for claiming only while it is less than seven days old.
	    SharedPreferences sp=getSharedPreferences("evtenix_sp",Context.MODE_PRIVATE);  
	    long time = sp.getLong("rewardtime", -1);  
	    int number = sp.getInt("rewardnumber", -1);
	    
	    // Only a cleared value stops here. With nothing stored, both read as -1, the age test
	    // below sees a huge difference, and the cleared 0/0 pair is written.
	    if(time == 0 || number == 0) return;
	    m_rewardnumber = number;
	    
	    long nowtime = System.currentTimeMillis();

	    // 60*60*24*1000*7 is 604,800,000 ms, which still fits in int. A win stored 8 days ago
	    // differs by 691,200,000 and is cleared, while one stored 2 days ago brings up the dialog.
	    if(nowtime - time > (long)(60*60*24*1000*7)){
	    	setRewardData(0, (long) 0);
	    }
	    else{
	    	applyErnie();
	    }
	}
	
	public void applyErnie(){
		CustomDialogFactory.create(m_ct).showDraw(
				R.drawable.login_icon,
				"恭喜中奖",
				"请在七天内领奖，过期则奖项作废，您现在领奖吗？",
				new CustomDialog.listener(){
					@Override
					public void confirm(View v) {
						onApplyErnie();
					}
				});
	}
	
	/**
	 * The amount sent comes from the latest case-1 reply held in memory; only the number is kept
	 * in preferences.
	 */
	public void onApplyErnie(){
		drawReward(m_rewardnumber, m_rewardamount);
	}

	//向服务器发送游戏请求
	private void getNumber(){
			   
		// Without an authenticated connection only a toast is shown and nothing is sent.
		if(!XmppConnectionManager.getConnection(this).isAuthenticated()){
			Toast.makeText(m_ct, "网络连接失败", Toast.LENGTH_LONG).show();
		}else {
			Map<String, Object> result = new HashMap<String, Object>();
			result.put("action", "lottery_getnumber");
			final ReIQ riq=new ReIQ(result,"request", ReIQ.ReIQType.lottery);
			riq.setTo("server@xmpp.example");
			riq.setType(IQ.Type.GET);
			Map<String, Object> maps=new HashMap<String, Object>();
			maps.put("uid", MainApplication.getInstance().getUserid());
			riq.addItem(new ReItem(maps));			
			XmppConnectionManager.getInstance().doSend(riq, new onPacketListener(riq) {		
				@Override
				public void onResult(Map<String, Object> map2, List<ReItem> itemList) {
						// Translates the reply into handler codes: 1 carries the first item's map,
						// and 2 reports either an unsuccessful result or an empty item list.
						if(StrUtil.onSuccess(map2, "lottery_getnumber")){
							if(itemList.size()!=0){
								Map<String, Object> map=itemList.get(0).getMap();
								Message msg = mHandler.obtainMessage();
								msg.what = 1;
								msg.obj = map;
								mHandler.sendMessage(msg);
							}
							else{
								mHandler.sendEmptyMessage(2);//联网失败
							}

						}
						else{
							mHandler.sendEmptyMessage(2);
						}
					}
				});
			} 
	}	
	
	//领取奖励
	private void drawReward(int winnumber, int rewardamount){
		 if(!XmppConnectionManager.getConnection(this).isAuthenticated()){
				Toast.makeText(m_ct, "网络连接失败", Toast.LENGTH_LONG).show();
			}else {
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("action", "lottery_drawreward");
				final ReIQ riq=new ReIQ(result,"request", ReIQ.ReIQType.lottery);
				riq.setTo("server@xmpp.example");
				riq.setType(IQ.Type.GET);
				Map<String, Object> maps=new HashMap<String, Object>();
				maps.put("uid", MainApplication.getInstance().getUserid());
				maps.put("winnumber", winnumber);
				maps.put("rewardamount", rewardamount);
				riq.addItem(new ReItem(maps));			
				XmppConnectionManager.getInstance().doSend(riq, new onPacketListener(riq) {		
					@Override
					public void onResult(Map<String, Object> map2, List<ReItem> itemList) {
							if(StrUtil.onSuccess(map2, "lottery_drawreward")){
								if(itemList.size()!=0){
									Map<String, Object> map=itemList.get(0).getMap();
									Message msg = mHandler.obtainMessage();
									msg.what = 3;
									msg.obj = map;
									mHandler.sendMessage(msg);
								}
								else{
									mHandler.sendEmptyMessage(2);//联网失败
								}
							}
							else{
								mHandler.sendEmptyMessage(2);
							}
						}
					});
				} 
	}
	
	//退出游戏
	private void quit(int playedcount){
		 if(!XmppConnectionManager.getConnection(this).isAuthenticated()){
				Toast.makeText(m_ct, "网络连接失败", Toast.LENGTH_LONG).show();
			}else {
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("action", "lottery_quit");
				final ReIQ riq=new ReIQ(result,"request", ReIQ.ReIQType.lottery);
				riq.setTo("server@xmpp.example");
				riq.setType(IQ.Type.GET);
				Map<String, Object> maps=new HashMap<String, Object>();
				maps.put("uid", MainApplication.getInstance().getUserid());
				maps.put("playedcount", playedcount);
				riq.addItem(new ReItem(maps));			
				XmppConnectionManager.getInstance().doSend(riq, new onPacketListener(riq) {		
					@Override
					public void onResult(Map<String, Object> map2, List<ReItem> itemList) {
							if(StrUtil.onSuccess(map2, "lottery_quit")){
								if(itemList.size()!=0){
									Map<String, Object> map=itemList.get(0).getMap();
									Message msg = mHandler.obtainMessage();
									msg.what = 4;
									msg.obj = map;
									mHandler.sendMessage(msg);
								}
								else{
									mHandler.sendEmptyMessage(2);//联网失败
								}
							}
							else{
								mHandler.sendEmptyMessage(2);
							}
						}
					});
				} 
	}
	
	//消息处理
	public void handleMessage(Message msg) {
		// Codes: 1 game reply, 2 network or server failure, 3 reward claimed, 4 quit acknowledged,
		// 5 the drawing thread timed out, 6 a win was drawn.
		switch (msg.what) {
		case 1://游戏请求返回
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) msg.obj;						
			// Values arrive as strings, and Integer.valueOf throws NumberFormatException on the
			// main thread for non-numeric text.
			String number = (String) map.get("number");
			String winnumber = (String) map.get("winnumber");
			String rewardamount = (String) map.get("rewardamount");
			
			m_rewardnumber = Integer.valueOf(winnumber);
			m_rewardamount = Integer.valueOf(rewardamount);
			
			// The win is decided only by exact string equality of the two server values; the
			// drawing thread acts on isErnie when the round ends.
			if(number.equals(winnumber)){
				isErnie = true;
			}
			break;

		case 2:
			Toast.makeText(m_ct, "联网失败!", Toast.LENGTH_LONG).show();
			break;
			
		case 3://领取奖励返回
			setRewardData(0, (long) 0);

			break;
			
		case 4://退出游戏返回
			break;
			
		case 5:
			// Posted only when the thread ran all 3600 frames with isRun still set. bt_stop is
			// still true then, so this goes through the stop branch as a tap would.
			onErnieClick(null);
			break;
			
		case 6:
			// Posted by the drawing thread after it saved the win and drew the win frame.
			applyErnie();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * The weak reference keeps queued messages from holding a finished activity in memory;
	 * messages are dropped once the activity is collected.
	 */
	private static class CustomHandler extends Handler{
		private WeakReference<TigerActivity> mActivity;
		
		public CustomHandler(TigerActivity activity){
			mActivity = new WeakReference<TigerActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg){
			if(mActivity.get() != null){
				mActivity.get().handleMessage(msg);
				// Runs after the message is handled and drops any still-queued messages with the
				// same code, so, for example, two failure replies in a row give one toast.
				mActivity.get().remove(msg);
			}
		}
	}
	
	public void remove(Message msg) {
		mHandler.removeMessages(msg.what);
	}
	
	private class myListener implements ShakeListener.OnShakeListener {
		@Override
		public void onShake() {
			mShakeListener.stop();
			// A shake starts a round only when the reels are idle; the listener stays stopped
			// until the stop branch starts it again.
			if(!bt_stop)onErnieClick(null);
		}
	};
	
	/**
	 * Set by the MyView constructor and used by the drawing thread both for canvases and as the
	 * lock around each frame.
	 */
	private SurfaceHolder holder;
	//游戏绘制主线程
	class MyThread extends Thread {
		/**
		 * Each frame lasts at least 34 ms, so the 3600-frame cap in run gives a spin of roughly
		 * two minutes at most.
		 */
		public static final int TIME_IN_FRAME = 33;
		public volatile boolean isRun = false;//线程状态控制
		/**
		 * Shake speed sampled once at construction; above 3000 it raises the base scroll speed.
		 */
		private  int m_shake=0;//摇动手机速度
		Bitmap pane;//背景面板
		Bitmap ani;//单列滚动画面的缓冲图
		Bitmap b_col[]=new Bitmap[3];
		Rect s_pane, d_pane;
		Rect s_ani, d_column[] = new Rect[3];
		Rect s_column[] = new Rect[3], col[] = new Rect[3];
		/**
		 * Sizes scale from a 656x896 reference. For a 720x1280 surface: distance 122, col_width
		 * 93, col_height 1235, x 192, y 28.
		 */
		int lasty[]=new int[3],//记录当前Y坐标
		    distance=m_width*112/656,//各列之间的间隔
		    col_width=m_width*85/656,//图片宽度
		    col_height=m_height*865/896,//图片高度
		    x=m_width*175/656,//图片绘制坐标
		    y=m_height*20/896;
		Random rand;//产生随机速度

		public MyThread(SurfaceHolder holder) {
			m_shake=(int)mShakeListener.speed;
			TigerActivity.this.holder = holder;
			pane = BitmapFactory.decodeResource(
					getApplication().getResources(), R.drawable.pane);
			b_col[0] = BitmapFactory.decodeResource(getApplication()
					.getResources(), R.drawable.col0);
			b_col[1] = BitmapFactory.decodeResource(getApplication()
					.getResources(), R.drawable.col1);
			b_col[2] = BitmapFactory.decodeResource(getApplication()
					.getResources(), R.drawable.col2);
			// ani is one shared buffer: each column is rendered into it and copied to the screen
			// before the next column overwrites it.
			s_ani = new Rect(0, 0, b_col[0].getWidth(), col_height);
			ani = Bitmap.createBitmap(b_col[0].getWidth(), col_height,
					Bitmap.Config.ARGB_8888);
			s_pane = new Rect(0, 0, pane.getWidth(), pane.getHeight());
			d_column[0] = new Rect(x, y, x + col_width, y + col_height);
			d_column[1] = new Rect(x + distance, y,
					x + col_width + distance, y + col_height);
			d_column[2] = new Rect(x + distance * 2, y, x + col_width
					+ distance * 2, y + col_height);

			rand = new Random();
			// speed[0] may be any value from 0 to 23, while speed[1] and speed[2] are redrawn
			// until they fall in 2..23 and differ from the earlier picks.
			speed[0] = rand.nextInt(24);
			speed[1] = rand.nextInt(24);
			while (speed[1] == 0||speed[1] == 1||speed[1] == speed[0]) {
				speed[1] = rand.nextInt(24);
			}
			speed[2] = rand.nextInt(24);
			while (speed[2] == 0||speed[2] == 1||speed[2] == speed[0]
			                  ||speed[2] == speed[1]) {
				speed[2] = rand.nextInt(24);
			}
			//根据图片高度按比例计算每列的滚动速度，摇动越快基础速度越大
			int base=50;
			if(m_shake>3000){
				base=m_shake/60;
			}
			for (int i = 0; i < 3; i++) {
				// All columns use column 0's height. With a 3000-pixel strip and a raw pick of 10:
				// 3000*(1+1.0)/300 = 20, plus base 50 gives 70 pixels per frame.
				float h_tiger = (float) b_col[0].getHeight();
				h_tiger =h_tiger
						* (1 + (float) speed[i] / 10) / 300;
				speed[i] = (int) h_tiger+base;
			}
			for(int i=0;i<3;i++){
				lasty[i]=0;
			}
		}
		//线程执行部分
		@Override
		public void run() {		
			
			int tick = 0;
			isRun = true;			
			// The loop ends when isRun is cleared by the button or onPause, or after 3600 frames.
			while (isRun&&tick<3600) {
				tick++;
				long startTime = System.currentTimeMillis();
				try {
					synchronized (holder) {
						// lockCanvas returns null when the surface is not available; drawGame then
						// throws, and the catch skips that frame.
						Canvas c = holder.lockCanvas();
						drawGame(c);
						holder.unlockCanvasAndPost(c);
					}
					
					long endTime = System.currentTimeMillis();
					
					int diffTime = (int) (endTime - startTime);

					// Busy-waits with yield until more than 33 ms have passed since the frame
					// began.
					while (diffTime <= TIME_IN_FRAME) {
						diffTime = (int) (System.currentTimeMillis() - startTime);
						Thread.yield();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if(isRun)
				mHandler.sendEmptyMessage(5);
			
			// Saves the win with the current time before drawing the fixed win frame, then asks
			// the main thread to show the claim dialog.
			if(isErnie){
				isErnie=false;
				setRewardData(m_rewardnumber,System.currentTimeMillis());
				drawErnie();
				mHandler.sendEmptyMessage(6);
			}
			
			// This thread's bitmaps are recycled here, so none of its drawing methods may run
			// after run() returns.
			pane.recycle();
			ani.recycle();
			
			for(int i = 0; i < b_col.length; i++){
				b_col[i].recycle();
			}
		}

		public void drawGame(Canvas c) {
			d_pane = new Rect(0, 0, m_width, m_height);
			c.drawBitmap(pane, s_pane, d_pane, null);
			for (int i = 0; i < 3; i++) {
				drawColumn(i);
				c.drawBitmap(ani, s_ani, d_column[i], null);
			}
		}

		/**
		 * The offset wraps modulo the strip height: with a height of 1200, offset 1180 and speed
		 * 70, the new offset is 50. A window that runs past the bottom is drawn in two pieces.
		 * With col_height 900 and y=500, rows 500..1200 fill 0..700 and rows 0..200 fill 700..900.
		 */
		public void drawColumn(int i) {

			int y = lasty[i] + speed[i];
			y%=b_col[0].getHeight();
			lasty[i] = y;
			//三列恰好停在中奖位置时错开第三列
			if(i==2&&lasty[0]==592&&lasty[1]==455&&lasty[2]==989){
				y+=50;
			}
			Canvas cv = new Canvas(ani);
			if (b_col[0].getHeight() - y >= col_height) {			
				cv.drawBitmap(b_col[i], new Rect(0, y, b_col[0].getWidth(), y
						+ col_height), new Rect(0, 0, b_col[0].getWidth(),
						col_height), null);
			} else {
				cv.drawBitmap(b_col[i],
						new Rect(0, y, b_col[0].getWidth(), b_col[0]
								.getHeight()), new Rect(0, 0, b_col[0]
								.getWidth(), b_col[0].getHeight() - y), null);
				cv.drawBitmap(b_col[i], new Rect(0, 0, b_col[0].getWidth(), y
						+ col_height - b_col[0].getHeight()), new Rect(0,
						b_col[0].getHeight() - y, b_col[0].getWidth(),
						col_height), null);
			}
		}
		/**
		 * Draws one frame, outside the loop, holding the same lock as the regular frames.
		 */
		public void drawErnie(){
			try {
				synchronized (holder) {
					Canvas c = holder.lockCanvas();
					drawErnieGame(c);
					holder.unlockCanvasAndPost(c);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}	
		}
		
		public void drawErnieGame(Canvas c){
			d_pane = new Rect(0, 0, m_width, m_height);
			c.drawBitmap(pane, s_pane, d_pane, null);
			for (int i = 0; i < 3; i++) {
				drawErnieColumn(i);
				c.drawBitmap(ani, s_ani, d_column[i], null);
			}
		}
		
		//按中奖位置绘制各列
		public void drawErnieColumn(int i){
			// Fixed offsets for each column, drawn with the same wraparound as drawColumn.
			int y;
			if(i==0)
				y=592;
			else if(i==1)
				y=455;
			else
				y=989;
			Canvas cv = new Canvas(ani);
			if (b_col[0].getHeight() - y >= col_height) {
				
				cv.drawBitmap(b_col[i], new Rect(0, y, b_col[0].getWidth(), y
						+ col_height), new Rect(0, 0, b_col[0].getWidth(),
						col_height), null);
			} else {
				
				cv.drawBitmap(b_col[i],
						new Rect(0, y, b_col[0].getWidth(), b_col[0]
								.getHeight()), new Rect(0, 0, b_col[0]
								.getWidth(), b_col[0].getHeight() - y), null);
				cv.drawBitmap(b_col[i], new Rect(0, 0, b_col[0].getWidth(), y
						+ col_height - b_col[0].getHeight()), new Rect(0,
						b_col[0].getHeight() - y, b_col[0].getWidth(),
						col_height), null);
			}
		}
	}
	
	/**
	 * 游戏画面的SurfaceView，记录画面尺寸
	 */
	class MyView extends SurfaceView implements SurfaceHolder.Callback {

		public MyView(Context context) {
			super(context);
			// Sets the activity's holder before any round can start, so MyThread can use it.
			holder = getHolder();
			holder.addCallback(this);
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			m_width = width;
			m_height = height;
			Log.d("surface", "m_width=" + m_width + " m_height=" + m_height);
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		/**
		 * 当前surface被毁坏的时候调用的方法
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Runs on every surface destruction, not only at exit, and each time sends the running
			// total of rounds played.
			quit(m_playedCount);
			Log.d("Tiger", "surfaceDestroyed() is called");
		}
	}
	
	@Override
	protected void onDestroy() {
		killMediaPlayer();
		// Passing null removes every pending message, so no reply is handled after the activity is
		// destroyed.
		mHandler.removeCallbacksAndMessages(null);
		if(mShakeListener != null){
			mShakeListener.stop();
			mShakeListener = null;
		}
		super.onDestroy();
	}
}
