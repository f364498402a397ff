/*
 * Renders the chat message list held by the ChatManager singleton in a RecyclerView and picks a
 * layout per message. getItemViewType classifies each message into a numeric type: system notice,
 * own or other voice, own or other text, or own pushed story. onCreateViewHolder inflates the one
 * item layout and passes that type to its ChatMsgView. onBindViewHolder goes through bindMessage
 * to MessageViewHolder.bind, which fills avatar, time header, body and click listeners in that
 * order. The adapter keeps no list of its own: count, positions and the previous-message lookup
 * for time headers all read ChatManager's list at the moment they are asked. Clicks call back into
 * ImActivity and ChatManager to play voice, open or re-push a story, or resend a message.
 */
package com.lannezo.huiduteacher.im;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.lannezo.imlib.MsgBean;
import com.lannezo.robot.app.appbean.account.TeacherPushStoryMsg;
import com.lannezo.robot.app.appbean.teacher.UserMsgBean;
import com.lannezo.robot.app.biz.AlbumMangger;
import com.lannezo.robot.app.util.TimeUtil;
import com.lannezo.robot.phone.facade.ServiceLocator;
import com.lannezo.robot.phone.facade.util.AppDataUtil;
import com.lannezo.robot.phone.facade.util.JsonUtils;
import com.lannezo.robot.phone.facade.util.ToastUtil;
import com.lannezo.robot.phone.business.data.push.ChatInfoMsg;
import com.lannezo.teacher.R;
import com.lannezo.xmlylib.bean.TrackBean;
import com.lannezo.b.log.Logger;
import jp.wasabeef.glide.transformations.CropCircleTransformation;

import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {
    /**
     * Supplies resources, the image loader context, voice-play preparation and story display to
     * the holders and their click handlers.
     */
    private final ImActivity activity;

    public MessageAdapter(ImActivity activity) {
        this.activity = activity;
    }

    /**
     * Invitation and owner-transfer notices are checked first and give 0 whoever sent them. For
     * the current user's messages, voice gives 1, ClassWithOther or chat-other gives 2, and
     * ClassStory gives 5. For other users' messages, voice gives 3 and ClassWithOther or
     * chat-other gives 4. Anything else, including another user's ClassStory, falls to 100, which
     * bindMessage has no case for. Example: an audio message whose sender equals ChatManager's
     * user id gives 1.
     */
    private int getMessageType(MsgBean msg) {
        if (msg.isInvitationType() || msg.isTransferOwnerType()) {
            return 0;
        }

        if (isSelfMessage(msg)) {
            if (msg.isAudioType()) {
                return 1;
            } else if (msg.getType() == MsgBean.Type.ClassWithOther || msg.isChatOtherMsgType()) {
                return 2;
            } else if(msg.getType() == MsgBean.Type.ClassStory){
                return 5;
            }
        } else {
            if (msg.isAudioType()) {
                return 3;
            } else if (msg.getType() == MsgBean.Type.ClassWithOther || msg.isChatOtherMsgType()) {
                return 4;
            }
        }
        return 100;
    }

    /**
     * Reads ChatManager's list on every call instead of caching it, so counts and lookups follow
     * later changes to that list.
     */
    private List<MsgBean> getMessages() {
        return getChatManager().getMessages();
    }

    public Activity getActivity() {
        return this.activity;
    }

    public class MessageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Largest gap between a message and the one before it that does not start a new time
         * header. It uses the same epoch milliseconds that formatTime passes to DateFormat, so
         * 200000 is 200 seconds.
         */
        private final long topInterval = 200000;
        @Bind(R.id.tv_msg_info_top)
        TextView tv_msg_info_top;
        @Bind(R.id.tv_msg_left_top)
        TextView tv_msg_left_top;
        @Bind(R.id.iv_msg_left_icon)
        ImageView iv_msg_left_icon;
        @Bind(R.id.tv_msg_left_nick_name)
        TextView tv_msg_left_nick_name;
        @Bind(R.id.msg_left_container)
        LinearLayout msg_left_container;
        @Bind(R.id.msg_left_av_voice)
        AnimImageView msg_left_av_voice;
        @Bind(R.id.tv_msg_left_duration)
        TextView tv_msg_left_duration;
        @Bind(R.id.tv_msg_left_text)
        TextView tv_msg_left_text;
        @Bind(R.id.msg_left_unread_spot)
        ImageView msg_left_unread_spot;
        @Bind(R.id.msg_left_resend_spot)
        ImageView msg_left_resend_spot;
        @Bind(R.id.tv_msg_right_top)
        TextView tv_msg_right_top;
        @Bind(R.id.iv_msg_right_icon)
        ImageView iv_msg_right_icon;
        @Bind(R.id.tv_msg_right_nick_name)
        TextView tv_msg_right_nick_name;
        @Bind(R.id.msg_right_container)
        LinearLayout msg_right_container;
        @Bind(R.id.msg_right_av_voice)
        AnimImageView msg_right_av_voice;
        @Bind(R.id.tv_msg_right_duration)
        TextView tv_msg_right_duration;
        @Bind(R.id.tv_msg_right_text)
        TextView tv_msg_right_text;
        @Bind(R.id.msg_right_unread_spot)
        ImageView msg_right_unread_spot;
        @Bind(R.id.msg_right_resend_spot)
        ImageView msg_right_resend_spot;
        @Bind(R.id.push_cover)
        ImageView push_cover;
        @Bind(R.id.iv_msg_push_icon)
        ImageView iv_msg_push_icon;
        @Bind(R.id.push_track_name)
        TextView tv_push_title;
        @Bind(R.id.tv_push_nick_name)
        TextView tv_push_nick_name;
        @Bind(R.id.tv_msg_push_top)
        TextView tv_msg_push_top;
        @Bind(R.id.msg_push_container)
        View msg_push_container;

        @Bind(R.id.chat_msg)
        ChatMsgView chatMsgView;

        /**
         * Pattern used to print the message time. TimeUtil.formatRelativeTime receives both the
         * printed string and this same pattern.
         */
        private String timeFormat = "yyyy.MM.dd  HH:mm:ss";

        /**
         * ButterKnife.bind must run before setType, because chatMsgView stays null until binding
         * fills it. messageType comes from onCreateViewHolder, so each holder is tied to one view
         * type, and RecyclerView reuses it only for items of that type.
         */
        public MessageViewHolder(View itemView, int messageType) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            chatMsgView.setType(messageType);
        }

        /**
         * Turns a voice length in seconds into an angle from 0 to 90, which sets the duration
         * label's padding. Two seconds or less gives 0. Above that the angle is 90 ×
         * sin(seconds/60 × π/2): 30 s gives sin(π/4) ≈ 0.707, so 63, and 60 s gives 90. Past 60 s
         * the sine falls again and reaches 0 at 120 s.
         */
        private int getAngleForDuration(long seconds) {
            if (seconds <= 2) {
                return 0;
            }
            double ratio = seconds / 60d;
            return (int) ((90d * Math.sin(ratio * Math.PI / 2d)));
        }

        /**
         * A voice message's content is a duration in milliseconds, as text. Adding 500 before the
         * integer division rounds to the nearest second: 1499 gives 1 and 1500 gives 2. A result
         * of 0 (under 500 ms) is raised to 1. Non-numeric text makes Long.parseLong throw
         * NumberFormatException.
         */
        private long parseDurationSeconds(String durationText) {
            long duration = Long.parseLong(durationText);
            duration += 500;//四舍五入
            duration /= 1000;
            return duration == 0 ? 1 : duration;//最小值1
        }

        /**
         * Types 0 and 5 have no branch here. A story's visible content is set only by bindAvatar.
         */
        private void bindBody(MsgBean msg, int type) {
            // Own voice shows the duration and animation instead of text, with padding on the
            // right taken from the duration's angle. The resend mark shows until the message is
            // sent out, and the unread mark never shows on own messages.
            if (type == 1) {//right voice
                tv_msg_right_text.setVisibility(View.GONE);
                tv_msg_right_duration.setVisibility(View.VISIBLE);
                msg_right_av_voice.setVisibility(View.VISIBLE);

                String durationText = msg.getContent();
                long duration = parseDurationSeconds(durationText);//ms to s
                tv_msg_right_duration.setText(formatDuration(duration));
                int angle = getAngleForDuration(duration);
                tv_msg_right_duration.setTextColor(activity.getResources().getColor(R.color.tag_black));
                tv_msg_right_duration.setPadding(0, 0, AppDataUtil.getPaddingForAngle(getActivity(), angle), 0);
                msg_right_resend_spot.setVisibility(msg.isSentOut() ? View.GONE : View.VISIBLE);
                msg_right_unread_spot.setVisibility(View.GONE);

            } else if (type == 3) {//left voice
                // For another user's voice the padding goes on the left. The unread mark shows
                // until the message is marked read, which the container click does.
                tv_msg_left_text.setVisibility(View.GONE);
                tv_msg_left_duration.setVisibility(View.VISIBLE);
                msg_left_av_voice.setVisibility(View.VISIBLE);
                String durationText = msg.getContent();
                long duration = parseDurationSeconds(durationText);//ms to s
                tv_msg_left_duration.setText(formatDuration(duration));
                int angle = getAngleForDuration(duration);
                tv_msg_left_duration.setTextColor(activity.getResources().getColor(R.color.tag_black));
                tv_msg_left_duration.setPadding(AppDataUtil.getPaddingForAngle(getActivity(), angle), 0, 0, 0);
                msg_right_resend_spot.setVisibility(View.GONE);
                msg_left_unread_spot.setVisibility(msg.isRead() ? View.GONE : View.VISIBLE);
            } else if (type == 4) {//left text
                msg_left_resend_spot.setVisibility(View.GONE);
                msg_left_unread_spot.setVisibility(View.GONE);
                msg_left_av_voice.setVisibility(View.GONE);
                tv_msg_right_text.setVisibility(View.VISIBLE);
                tv_msg_left_duration.setVisibility(View.GONE);
                // Text comes from the JSON field text when JsonUtils returns a ChatInfoMsg. When
                // it returns null, the raw content is shown instead.
                ChatInfoMsg chatInfoMsg = JsonUtils.fromJson(msg.getContent(), ChatInfoMsg.class);
                if (chatInfoMsg != null) {
                    tv_msg_right_text.setText(chatInfoMsg.text);
                } else {
                    tv_msg_right_text.setText(msg.getContent());
                }
            } else if (type == 2) {
                msg_right_resend_spot.setVisibility(View.GONE);
                msg_right_unread_spot.setVisibility(View.GONE);
                msg_right_av_voice.setVisibility(View.GONE);
                tv_msg_right_text.setVisibility(View.VISIBLE);
                tv_msg_right_duration.setVisibility(View.GONE);
                // Resend mark visibility follows isSentOut, as it does for own voice messages.
                msg_right_resend_spot.setVisibility(msg.isSentOut() ? View.GONE : View.VISIBLE);
                ChatInfoMsg chatInfoMsg = JsonUtils.fromJson(msg.getContent(), ChatInfoMsg.class);
                if (chatInfoMsg != null) {
                    tv_msg_right_text.setText(chatInfoMsg.text);
                } else {
                    tv_msg_right_text.setText(msg.getContent());
                }

            }
        }

        private String formatTime(MsgBean msg) {
            // DateFormat.format reads getTime as epoch milliseconds. The printed string then goes
            // to TimeUtil for relative display.
            return TimeUtil.formatRelativeTime((String) DateFormat.format(timeFormat, msg.getTime()), timeFormat);
        }

        /**
         * 头像
         */
        private void bindAvatar(MsgBean msg, int type) {

            // Where the avatar comes from depends on the message kind. Voice messages carry the
            // sender in getUserInfo JSON. Stories carry head, album cover and track name in their
            // content. All other messages carry head, name and text in their content as
            // ChatInfoMsg. Each branch returns early when its JSON yields null or the type is 0.
            if (msg.isAudioType()) {

                UserMsgBean user = JsonUtils.fromJson(msg.getUserInfo(), UserMsgBean.class);
                if (user == null || type == 0) {
                    return;
                }

                // Avatars load as bitmaps, centre-cropped and cut to a circle by a transformation
                // drawing on Glide's bitmap pool. img_loading shows while loading and normal_head
                // on failure. Type 3 is the only voice type drawn on the left.
                ServiceLocator.getImageLoader(getActivity()).load(user.image).asBitmap()
                        .placeholder(R.drawable.img_loading).error(R.drawable.normal_head).centerCrop()
                        .transform(new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool()))
                        .into(type == 3 ? iv_msg_left_icon : iv_msg_right_icon);
            } else if (msg.getType() == MsgBean.Type.ClassStory) {
                TeacherPushStoryMsg pushStory = JsonUtils.fromJson(msg.getContent(), TeacherPushStoryMsg.class);
                if (pushStory == null || type == 0) {
                    return;
                }
                // Story rows use their own icon, cover and title views. The cover gets no circle
                // crop and falls back to ablum_normal.
                ServiceLocator.getImageLoader(getActivity()).load(pushStory.head).asBitmap()
                        .placeholder(R.drawable.img_loading).error(R.drawable.normal_head).centerCrop()
                        .transform(new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool())).into(iv_msg_push_icon);
                ServiceLocator.getImageLoader(getActivity()).load(pushStory.albumCover).placeholder(R.drawable.img_loading)
                        .error(R.drawable.ablum_normal).into(push_cover);
                tv_push_title.setText(pushStory.trackName);
            } else {
                ChatInfoMsg chatInfoMsg = JsonUtils.fromJson(msg.getContent(), ChatInfoMsg.class);
                if (chatInfoMsg == null || type == 0) {
                    return;
                }
                // Types above 2 belong to other users and go on the left; the rest go on the
                // right. Only 2 or 4 reach this branch, because voice and story messages take the
                // earlier ones.
                ServiceLocator.getImageLoader(getActivity()).load(chatInfoMsg.head).asBitmap()
                        .placeholder(R.drawable.img_loading).error(R.drawable.normal_head).centerCrop()
                        .transform(new CropCircleTransformation(Glide.get(getActivity()).getBitmapPool()))
                        .into(type > 2 ? iv_msg_left_icon : iv_msg_right_icon);
                // Another user's text also shows the sender name from the JSON, while own text
                // hides the nickname.
                if (type == 4) {//左边
                    msg_left_av_voice.setVisibility(View.GONE);
                    tv_msg_left_text.setVisibility(View.VISIBLE);
                    tv_msg_left_text.setText(chatInfoMsg.text);
                    tv_msg_left_nick_name.setVisibility(View.VISIBLE);
                    tv_msg_left_nick_name.setText(chatInfoMsg.name);
                } else {//右边
                    msg_right_av_voice.setVisibility(View.GONE);
                    tv_msg_right_text.setVisibility(View.VISIBLE);
                    tv_msg_right_text.setText(chatInfoMsg.text);
                    tv_msg_right_nick_name.setVisibility(View.GONE);

                }
            }
        }

        /**
         * 上面的时间
         */
        private void bindTopTime(MsgBean msg, int position, int type) {
            // Hides all four headers first, because a reused holder may still show a header from
            // an earlier message.
            tv_msg_info_top.setVisibility(View.GONE);
            tv_msg_left_top.setVisibility(View.GONE);
            tv_msg_right_top.setVisibility(View.GONE);
            tv_msg_push_top.setVisibility(View.GONE);
            // A header shows for the first item, for a message flagged isUsedToBeTopOne, or when
            // more than topInterval has passed since the previous message in ChatManager's list.
            // position == 0 is tested first, so get(position - 1) is only evaluated when position
            // is at least 1. Example: previous at 1000000 and this one at 1250000 gives a gap of
            // 250000 > 200000, so the header shows.
            if (position == 0 || msg.isUsedToBeTopOne() || msg.getTime() - getMessages().get(position - 1).getTime() > topInterval) {
                // The header goes above the matching column: the info header for 0, the left one
                // for types 3 and 4, the push one for 5, and the right one for the rest.
                if (type == 0) {
                    tv_msg_info_top.setText(formatTime(msg));
                    tv_msg_info_top.setVisibility(View.VISIBLE);
                } else if (type == 3 || type == 4) {
                    tv_msg_left_top.setText(formatTime(msg));
                    tv_msg_left_top.setVisibility(View.VISIBLE);
                } else if (type == 5) {
                    tv_msg_push_top.setText(formatTime(msg));
                    tv_msg_push_top.setVisibility(View.VISIBLE);
                } else {
                    tv_msg_right_top.setText(formatTime(msg));
                    tv_msg_right_top.setVisibility(View.VISIBLE);
                }

            } else {
                tv_msg_info_top.setVisibility(View.GONE);
                tv_msg_left_top.setVisibility(View.GONE);
                tv_msg_right_top.setVisibility(View.GONE);
            }
        }

        /**
         * 绑定点击事件
         */
        private void bindClickListeners(final MsgBean msg, final int position, final int type) {
            // Only voice rows (3 on the left, 1 on the right) and story rows (5) get container
            // listeners. A voice-row click hides the unread mark and marks the message read. For
            // audio it then calls the activity's prepareVoicePlay before ChatManager handles the
            // message with that row's animation view.
            if (type == 3) {//other user
                msg_left_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msg_left_unread_spot.setVisibility(View.GONE);
                        msg.setRead(true);
                        if (msg.isAudioType()) {

                            activity.prepareVoicePlay();
                            getChatManager().onMessageClick(msg, msg_left_av_voice);
                        }
                    }
                });
            } else if (type == 1) {//self user
                msg_right_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msg_right_unread_spot.setVisibility(View.GONE);
                        msg.setRead(true);
                        if (msg.isAudioType()) {
                            activity.prepareVoicePlay();
                            getChatManager().onMessageClick(msg, msg_right_av_voice);
                        }
                    }
                });
            } else if (type == 5) {//推送图文故事
                // A short click on a story hands the whole message to the activity for display.
                msg_push_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.showStoryMessage(msg);
                    }
                });
                // A long press opens a dialog confirming that the story should be pushed again.
                // Confirm calls pushStoryMessage and cancel does nothing. Returning true consumes
                // the long press, so the short click does not also open the story.
                msg_push_container.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ToastUtil.showDialog(getActivity(),
                                "确定要再次推送这个故事吗?", "", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        pushStoryMessage(msg);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }, "确定", "取消", true);
                        return true;

                    }
                });
            }
            // The resend listener is attached for every type that reaches this method, capturing
            // the position at bind time. ChatManager.sendMsg receives both the message and that
            // position.
            msg_right_resend_spot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getChatManager().sendMsg(msg, position);
                }
            });
        }

        public void bindText(MsgBean msg) {
            // Notice rows (type 0) show the formatted time and the content two spaces apart in the
            // info header. No other view is changed.
            tv_msg_info_top.setText(String.format("%s  %s", formatTime(msg), msg.getContent()));
        }

        public void bind(MsgBean msg, int position, int type) {
            // bindBody runs after bindAvatar, so where both set the same view, the values from
            // bindBody are the ones left in place.
            bindAvatar(msg, type);
            bindTopTime(msg, position, type);
            bindBody(msg, type);
            bindClickListeners(msg, position, type);
        }
    }

    public MessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The parent is not passed as inflation root, so the item view is inflated detached.
        // viewType is passed on to the holder's ChatMsgView.
        return new MessageViewHolder(View.inflate(getActivity(), R.layout.item_msg_layout, null), viewType);
    }

    public MsgBean getMessage(int position) {
        return getMessages().get(position);
    }

    public String formatDuration(long duration) {
        // Seconds get a trailing double quote and switch to minutes only above 60: 45 gives 45",
        // 60 stays 60", and 75 gives 1'15".
        String timeStr = duration + "\"";
        if (duration > 60) {
            int minute = (int) (duration / 60);
            int second = (int) (duration % 60);
            timeStr = String.format("%d'%d\"", minute, second);
        }
        return timeStr;
    }

    /**
     * 绑定消息
     */
    public void bindMessage(final MessageViewHolder holder, int position) {
        // Each message is logged as it is bound, then routed by type. Type 0 gets only the notice
        // text, and 100 matches no case, so such a holder is left as inflated.
        MsgBean msg = getMessage(position);
        Logger.debug("IM_Fragment", "" + msg);
        int type = getMessageType(msg);

        switch (type) {
            case 0:
                holder.bindText(msg);
                break;
            case 1:
                holder.bind(msg, position, 1);
                break;
            case 2:
                holder.bind(msg, position, 2);
                break;
            case 3:
                holder.bind(msg, position, 3);
                break;
            case 4:
                holder.bind(msg, position, 4);
                break;
            case 5:	//图文故事推送
                holder.bind(msg,position,5);
                break;
        }
    }

    public boolean isSelfMessage(MsgBean msg) {
        // TextUtils.equals treats two nulls as equal, so a message with no sender counts as own
        // when ChatManager has no user id.
        return TextUtils.equals(getChatManager().getUserId(), msg.getFrom());
    }

    public ChatManager getChatManager() {
        return ChatManager.getInstance();
    }

    @Override
    public int getItemCount() {
        return getMessages().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same classification as bindMessage, so the type fixed in each holder's
        // ChatMsgView matches the messages later bound to it.
        return getMessageType(getMessage(position));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((MessageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    /**
     * Parses the story again from the message content and asks AlbumMangger to push it to the
     * message's group. Only on pushOk is a toast shown, naming the robot from preferences, and the
     * story added to the chat through ChatManager.addPushStory for the same group.
     */
    private void pushStoryMessage(final MsgBean msg){
        final TeacherPushStoryMsg story = JsonUtils.fromJson(msg.getContent(), TeacherPushStoryMsg.class);
        AlbumMangger.getInstance().pushTrack(null, story, new AlbumMangger.onPushOkListener() {
            @Override
            public void pushOk(TrackBean track) {

                ToastUtil.showToast(String.format("%s即将临时播放此单曲", ServiceLocator.getPreferences().getRobotName()));
                ChatManager.getInstance().addPushStory(story, msg.groupid);

            }
        }, msg.groupid);
    }
}
