/*
 * Binds chat messages to list rows that all use one layout holding a left bubble for other
 * senders, a right bubble for the user's own messages and a centre line for system notices, and
 * shows one of them by visibility. Voice bubbles are sized by their length. The row marked through
 * setPosition starts a looping icon animation and hands the clip to Utils.playUrl on a background
 * thread, using the MediaPlayer supplied by the caller. Long-pressing another sender's avatar
 * writes an @-mention into MutiChatActivity's static input field and records the sender in
 * Constant. The user's avatar, name and mobile are read once at construction and used for every
 * right-hand row.
 */
package com.belvebex.ttlapp.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.bitmap.AbImageDownloader;
import com.js87311111.yyl.R;
import com.belvebex.ttlapp.model.ChatMsgEntity;
import com.belvebex.ttlapp.service.UserService;
import com.belvebex.ttlapp.ui.MutiChatActivity;
import com.belvebex.ttlapp.util.Constant;
import com.belvebex.ttlapp.util.Utils;
import com.rockerhieu.emojicon.EmojiconTextView;

import java.util.List;

public class ChatMsgViewAdapter extends BaseAdapter {

    /**
     * Backing list, read directly on every call; getCount, getItem and getView all index it by
     * position.
     */
    private List<ChatMsgEntity> coll;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Player supplied by the caller and shared by every voice row; starting a new clip stops it
     * first when it is already playing.
     */
    MediaPlayer mediaPlayer;


    private AbImageDownloader mAbImageDownloader = null;
    /**
     * True means rows are only drawn; playback can start only after setPosition passes false.
     */
    private boolean ispulltofresh = true;
    /**
     * Static, so the row marked for playback is shared by every instance of this adapter; -1 means
     * no row is marked.
     */
    private static int playposition = -1;
    private boolean fresh_send_statu = false;

    /**
     * Captured once in the constructor; rows drawn later keep these values even if the used user
     * changes.
     */
    private String MyAvatar = null;

    private String userName = null;
    private String userMobile = null;

    private ListView listview;
    /**
     * Base bubble width, from Utils.dip2px(context, 50); voice bubbles add to it or use nine times
     * it.
     */
    private int minWith;

    public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll, MediaPlayer mediaPlayer, ListView listview) {
        this.coll = coll;
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mediaPlayer = mediaPlayer;

        // UserService.getUsedUser must return a user here, because each of these three reads
        // dereferences its result.
        MyAvatar = UserService.getUsedUser(context).getAvatar();
        userName = UserService.getUsedUser(context).getUserName();
        userMobile = UserService.getUsedUser(context).getMobile();

        this.listview = listview;
        minWith = Utils.dip2px(context, 50);

        // Avatars are loaded at 88 by 88 and show the logo while loading, on error and when there
        // is no image.
        mAbImageDownloader = new AbImageDownloader(context);
        mAbImageDownloader.setWidth(88);
        mAbImageDownloader.setHeight(88);

        mAbImageDownloader.setLoadingImage(R.drawable.leting_logo2);
        mAbImageDownloader.setErrorImage(R.drawable.leting_logo2);
        mAbImageDownloader.setNoImage(R.drawable.leting_logo2);
        mAbImageDownloader.setType(1);
    }

    public int getCount() {
        return coll.size();
    }

    public Object getItem(int position) {
        return coll.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they change when messages are inserted above.
        return position;
    }


    /**
     * Marks the row to play and whether this pass only draws; both take effect when getView next
     * binds that position, which clears the mark.
     */
    public void setPosition(int position, boolean drawOnly) {
        playposition = position;
        ispulltofresh = drawOnly;
    }

    /**
     * Binds one message: it resets the recycled row's markers, voice icons and avatars, then takes
     * the system, incoming or outgoing branch, each of which sets the visibility of the three
     * parts of the shared layout.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
        	// Every row inflates the same layout with all three parts, so one view type serves
        	// every kind of message and any recycled view fits any message.
        	convertView = mInflater.inflate(R.layout.chatting_item_msg_voice_left, null);

            holder = new ViewHolder();

            holder.layout_left = (RelativeLayout) convertView.findViewById(R.id.layout_left);
            holder.left_layout1 = (RelativeLayout) convertView.findViewById(R.id.left_content);
            holder.right_layout = (RelativeLayout) convertView.findViewById(R.id.right_content);
            holder.layout_right = (RelativeLayout) convertView.findViewById(R.id.layout_right);

            //左
            holder.tvContent = (EmojiconTextView) convertView.findViewById(R.id.tv_chatcontent);
            holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
            holder.voice_img = (ImageView) convertView.findViewById(R.id.voice_img);
            holder.secound_text = (TextView) convertView.findViewById(R.id.secound_text);
            holder.userHead = (ImageView) convertView.findViewById(R.id.iv_userhead);

            //右
            holder.userHeadRight = (ImageView) convertView.findViewById(R.id.iv_userhead_right);
            holder.tvContentRight = (EmojiconTextView) convertView.findViewById(R.id.tv_chatcontent_right);
            holder.tvUserNameRight = (TextView) convertView.findViewById(R.id.tv_username_right);
            holder.voice_imgRight = (ImageView) convertView.findViewById(R.id.voice_img_right);
            holder.secoundTextRight = (TextView) convertView.findViewById(R.id.secound_text_right);
            //中
            holder.systemMsg = (TextView)convertView.findViewById(R.id.kick_user);

            holder.left_voice_read=(ImageView)convertView.findViewById(R.id.left_voice_isread);
            holder.right_send_failed=(ImageView)convertView.findViewById(R.id.right_is_send);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ChatMsgEntity entity = coll.get(position);

        // Recycled rows still carry the last message's state; hiding the markers and restoring the
        // static voice backgrounds stops an old unread dot, failure mark or running animation from
        // showing on this message.
        holder.left_voice_read.setVisibility(View.GONE);
        holder.right_send_failed.setVisibility(View.GONE);

        //清除动画
        holder.voice_img.setBackgroundResource(R.drawable.voice_donghua);
        holder.voice_imgRight.setBackgroundResource(R.drawable.voice_bule_bg3);

        final int isComMsg = entity.getIsComMsg();
        // The content type must be non-null; "system" is checked before the sender flag, so a
        // system message is shown centred whatever getIsComMsg returns.
        boolean isSystem = entity.getContentType().equals("system");



        final ImageView leftPhoto = holder.userHead;
        final ImageView rightPhoto = holder.userHeadRight;
        leftPhoto.setImageResource(R.drawable.leting_logo2);
        rightPhoto.setImageResource(R.drawable.leting_logo2);

        final TextView systemMSG = holder.systemMsg;

        // System messages are handled first; after that, getIsComMsg 1 means another sender and
        // any other value means the user's own message.
        if(isSystem){
            //加载系统消息的数据

            systemMSG.setVisibility(View.VISIBLE);

            holder.layout_right.setVisibility(View.GONE);
            holder.layout_left.setVisibility(View.GONE);


            systemMSG.setText(entity.getContent());

        }else if (isComMsg == 1) {
            //消息来自他人

            systemMSG.setVisibility(View.GONE);

            holder.layout_right.setVisibility(View.GONE);
            holder.layout_left.setVisibility(View.VISIBLE);
            // Level "1" gets the presenter bubble and any other level gets the normal left bubble;
            // the level must be non-null.
            if(entity.getLevel().equals("1")){
                holder.left_layout1.setBackgroundResource(R.drawable.chat_presenter_msg_bg);
            }else{
                holder.left_layout1.setBackgroundResource(R.drawable.chat_left_msg_bg);
            }
            //长按头像@他人
            leftPhoto.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    //@XXXX：
                    String ContentText="@"+entity.getSenderName()+": ";
                    // The text, the tag and Constant.AtPeople are set together, so the static
                    // input field holds the mention while the sender ID is stored; the cursor goes
                    // after ": ". Returning false leaves the long press unconsumed.
                    MutiChatActivity.mEditTextContent.setTag(ContentText);
                    Constant.isAtPeple=true;
                    MutiChatActivity.mEditTextContent.setText(ContentText);
                    MutiChatActivity.mEditTextContent.setSelection(ContentText.length());
                    Constant.AtPeople=entity.getSenderID();
                    return false;
                }
            });
            String imageurl = entity.getSenderIcon();
            mAbImageDownloader.display(leftPhoto, imageurl);

            if (entity.getContentType().equals("voice")) {
                //已读未读
               if((entity.getIsRead()==0))
                holder.left_voice_read.setVisibility(View.VISIBLE);

                // Clears the text, then sizes the bubble at minWith plus 5 px per unit of voice
                // length while that product is under 400, and at 9 × minWith otherwise: length 10
                // gives minWith + 50, length 80 gives 400 and so 9 × minWith. getVoiceLenth must
                // parse as an integer.
                holder.tvContent.setText("");
                //按语音长度设置宽度，过长时取固定宽度
                if((Integer.parseInt(entity.getVoiceLenth())*5)<400)
                holder.secound_text.getLayoutParams().width = minWith +Integer.parseInt(entity.getVoiceLenth())*5 ;
                else
                    holder.secound_text.getLayoutParams().width=9*minWith;
                holder.voice_img.setVisibility(View.VISIBLE);
                holder.secound_text.setVisibility(View.VISIBLE);
                holder.tvUserName.setText(entity.getSenderName());

                String seco = entity.getVoiceLenth();
                // Shows the length followed by 's, so "12" is shown as 12's.
                holder.secound_text.setText(seco + "\'s");

                if(!ispulltofresh){
                    //正在播放气泡动画
                    Log.e("sssss"," onlongclick     onlongclick  "+
                            " playposition== "+playposition
                            +"  ! position="+position);
                    // Only the row marked through setPosition plays; clearing the mark first stops
                    // a later redraw of this row from starting it again.
                    if(playposition == position){
                        playposition = -1;

                        // The background is cast to AnimationDrawable, so chat_voice_anim must be
                        // an animation list; one-shot is turned off so the animation keeps
                        // looping.
                        holder.voice_img.setBackgroundResource(R.drawable.chat_voice_anim);
                        AnimationDrawable animationDrawable = (AnimationDrawable)holder.voice_img.getBackground();
                        animationDrawable.setOneShot(false);
                        // When the player is idle, start the animation and play; when it is busy,
                        // stop the player, restart the animation and play this clip instead.
                        if(!mediaPlayer.isPlaying()){
                            animationDrawable.start();
                            // 后台线程播放语音
                            new Thread(new Runnable(){
                                @Override
                                public void run(){
                                    // Runs off the UI thread; Utils.playUrl receives the clip URL
                                    // held in content, the shared player, the icon and the idle
                                    // drawable that was set at the top of getView.
                                    Utils.playUrl(entity.getContent(), mediaPlayer, holder.voice_img, R.drawable.voice_donghua);

                                }
                            }).start();
                        }else{
                            mediaPlayer.stop();
                            animationDrawable.stop();
                            animationDrawable.start();
                            new Thread(new Runnable(){
                                @Override
                                public void run(){
                                    Utils.playUrl(entity.getContent(), mediaPlayer, holder.voice_img,R.drawable.voice_donghua);
                                }
                            }).start();

                        }
                    }
                }

            } else {
                if(entity.getContentType().equals("text")){
                    holder.voice_img.setVisibility(View.GONE);
                    // Text bubbles size to their content.
                    holder.left_layout1.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;// 设置根据内容自适应宽度
                    holder.secound_text.setVisibility(View.GONE);
                    //显示user
                    holder.tvUserName.setText(entity.getSenderName());
                    holder.tvContent.setText(entity.getContent().toString());
                }


            }
        } else {
            //消息来自自己
            if(entity.getIsSend()==0) {
                //失败
                Log.e("sssss", "fasong 发送失败  的消息");
                // getIsSend 0 marks a failed send and shows the failure icon, which was hidden
                // above for every row.
                holder.right_send_failed.setVisibility(View.VISIBLE);
            }

            systemMSG.setVisibility(View.GONE);
            holder.layout_left.setVisibility(View.GONE);
            holder.layout_right.setVisibility(View.VISIBLE);

            // Own messages always use the avatar read at construction, not one taken from the
            // entity.
            String imageurl = MyAvatar;
            mAbImageDownloader.display(rightPhoto, imageurl);

            // A non-empty user name is used first; otherwise the mobile is masked to its first
            // three characters and its ninth to eleventh, so an 11-character mobile abcdefghijk
            // shows as abc****ijk. The mobile needs at least 11 characters.
            if(userName != null && !userName.equals(""))
                holder.tvUserNameRight.setText(userName);
            else if(userMobile != null){
                String mobile1 = userMobile.substring(0,3);
                String mobile2 = userMobile.substring(8,11);
                holder.tvUserNameRight.setText(mobile1+"****"+mobile2);
            }

            if(entity.getContentType().equals("text")){
                holder.voice_imgRight.setVisibility(View.GONE);
                holder.right_layout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;// 设置根据内容自适应宽度
                holder.secoundTextRight.setVisibility(View.GONE);
                holder.tvContentRight.setText(entity.getContent().toString());
                holder.tvContentRight.setGravity(Gravity.LEFT);
            }else if (entity.getContentType().equals("voice")){

                //按语音长度设置宽度，过长时取固定宽度
                if((Integer.parseInt(entity.getVoiceLenth())*6)<400)
                holder.secoundTextRight.getLayoutParams().width = minWith +Integer.parseInt(entity.getVoiceLenth())*6 ;
               else
                    holder.secoundTextRight.getLayoutParams().width=9*minWith;
                // The width above uses 6 px per unit under the same 400 limit: length 60 gives
                // minWith + 360, while length 67 gives 402 and so 9 × minWith.
                holder.voice_imgRight.setVisibility(View.VISIBLE);
                holder.secoundTextRight.setVisibility(View.VISIBLE);
                // Both text views are cleared so that no earlier text shows beside the voice
                // bubble.
                holder.tvContent.setText("");
                holder.tvContentRight.setText("");

                String seco = entity.getVoiceLenth();
                holder.secoundTextRight.setText(seco + "\'s");

                if(!ispulltofresh){
                    // The mark is used once, as on the left side, but with the blue animation.
                    if(playposition == position){
                        playposition = -1;
                        holder.voice_imgRight.setBackgroundResource(R.drawable.chat_voice_bule_bg);
                        AnimationDrawable animationDrawableRight = (AnimationDrawable) holder.voice_imgRight.getBackground();
                        animationDrawableRight.setOneShot(false);
                        // When the player is busy, this branch only stops playback and the
                        // animation; it does not start this clip.
                        if(!mediaPlayer.isPlaying()){
                            animationDrawableRight.start();
                            // 后台线程播放语音
                            new Thread(new Runnable(){
                                @Override
                                public void run(){
                                    Utils.playUrl(entity.getContent(), mediaPlayer, holder.voice_imgRight,R.drawable.voice_bule_bg3);
                                }
                            }).start();
                        }else{
                            mediaPlayer.stop();
                            animationDrawableRight.stop();
                        }
                    }
                }
            }
        }
        return convertView;
    }


    /**
     * Caches the lookups of one inflated row so that recycled rows skip findViewById; the left,
     * right and centre groups all live in the same view.
     */
    class ViewHolder {
        RelativeLayout layout_left;
        RelativeLayout layout_right;
        RelativeLayout left_layout1;
        RelativeLayout right_layout;

        //左
        EmojiconTextView tvContent;
        TextView tvUserName;
        ImageView userHead;
        ImageView voice_img;
        TextView secound_text;

        //右
        ImageView userHeadRight;
        EmojiconTextView tvContentRight;
        TextView tvUserNameRight;
        ImageView voice_imgRight;
        TextView secoundTextRight;

        //中
        TextView systemMsg;

        //是否已读
        ImageView left_voice_read;

        //发送失败
        ImageView right_send_failed;
    }
}
