/*
 * A holder for one trace record. checkMsg applies upper length limits, and three renderings serve
 * different uses: toString for readable text, toJsonString through fastjson, and toHashMap for the
 * form fields of a single send. Batch sends instead JSON-encode a whole list of these objects.
 */
package one.inve.plugin.trace;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;

/**
 b MsgType                 Message Type          TRAN  (Transaction)   SYSTEM (System)    MSG (Message)
 b Msgid                   Message ID	           Length: 255              
 b MsgSharedid             Shared Parameter ID   Length: 255
 b MsgNodeid               Node ID               Length: 255
 b MsgCheckPosition        checkpoints           Length: 255
 b Msgcheck_time           Check Time            Type:int64
 b MsgBody                 Message Details       Length: 1024
 */
public class TraceMsg {
	
	// TRAN , MSG, SYSTEM
	private String msgType;
	
	private String msgid;
	
	private String msgSharedid;
	
	private String msgNodeid;
	
	private String msgCheckPosition;
	
	/**
	 * This is a nullable Long. The no-arg constructor leaves it null, and the five-argument
	 * constructor stamps the current epoch milliseconds.
	 */
	private Long msgcheckTime;
	
	private String msgBody;
	
	public TraceMsg() {}
	
	/**
	 * The body is not set here and stays null until setMsgBody is called.
	 */
	public TraceMsg(String msgType,String msgid, String msgSharedid,String msgNodeid, String msgCheckPosition) {
		this.msgType = msgType;
		this.msgid = msgid;
		this.msgSharedid = msgSharedid;
		this.msgNodeid = msgNodeid;
		this.msgCheckPosition = msgCheckPosition;	
		this.msgcheckTime = System.currentTimeMillis();
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getMsgid() {
		return msgid;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public String getMsgSharedid() {
		return msgSharedid;
	}

	public void setMsgSharedid(String msgSharedid) {
		this.msgSharedid = msgSharedid;
	}

	public String getMsgNodeid() {
		return msgNodeid;
	}

	public void setMsgNodeid(String msgNodeid) {
		this.msgNodeid = msgNodeid;
	}

	public String getMsgCheckPosition() {
		return msgCheckPosition;
	}

	public void setMsgCheckPosition(String msgCheckPosition) {
		this.msgCheckPosition = msgCheckPosition;
	}

	public Long getMsgcheckTime() {
		return msgcheckTime;
	}

	public void setMsgcheckTime(Long msgcheckTime) {
		this.msgcheckTime = msgcheckTime;
	}

	public String getMsgBody() {
		return msgBody;
	}

	public void setMsgBody(String msgBody) {
		this.msgBody = msgBody;
	}

	@Override
	public String toString() {
		// Null fields print as empty text, so the word null never appears. For example, a fresh
		// no-arg message prints as msgType: msgid: and so on, with empty values.
		String str = "msgType:"+(msgType == null?"":msgType) + " ";
		str += "msgid:"+(msgid == null?"":msgid) + " ";
		str += "msgSharedid:"+(msgSharedid == null?"":msgSharedid) + " ";
		str += "msgNodeid:"+(msgNodeid == null?"":msgNodeid) + " ";
		str += "msgCheckPosition:"+(msgCheckPosition == null?"":msgCheckPosition) + " ";
		str += "msgcheckTime:"+(msgcheckTime == null?"":String.valueOf(msgcheckTime)) + " ";		
		str += "msgBody:"+(msgBody == null?"":msgBody);
		
		return str;
	}	
	
	/**
	 * fastjson reads the public getters, so the JSON keys follow the getter names, such as
	 * msgcheckTime.
	 */
	public String toJsonString() {
		return JSON.toJSONString(this);
	}
	
	public HashMap<String,String> toHashMap() {
		HashMap<String,String> mp = new HashMap<>();
		
		// Nulls become a single space for msgType, msgSharedid, msgNodeid, msgCheckPosition and
		// msgBody, but an empty string for msgid and msgcheckTime. For example, a no-arg message
		// with only msgid "7" maps msgType to " " and msgcheckTime to "".
		mp.put("msgType", msgType == null?" ":msgType);
		mp.put("msgid", msgid == null?"":msgid);
		mp.put("msgSharedid", msgSharedid == null?" ":msgSharedid);
		mp.put("msgNodeid", msgNodeid == null?" ":msgNodeid);
		mp.put("msgCheckPosition", msgCheckPosition == null?" ":msgCheckPosition);
		mp.put("msgcheckTime", msgcheckTime == null?"":String.valueOf(msgcheckTime));
		mp.put("msgBody", msgBody == null?" ":msgBody);
		
		return mp;
	}
	
	/**
	 * Only maximum lengths are checked: 255 characters for each of the five string fields and 1024
	 * for the body. A null counts as length 0, so no field is required, and msgcheckTime is not
	 * checked. A 1025-character body returns false, which makes tracePut return -1.
	 */
	public boolean checkMsg() {
		//@ MSGType
		String msgType_t = msgType == null?"":msgType;
		if(msgType_t.length() > 255) {
			return false;
		}
		String _s = msgid == null?"":msgid;
		if(_s.length() > 255) {
			return false;
		}
		_s = msgSharedid == null?"":msgSharedid;
		if(_s.length() > 255) {
			return false;
		}
		_s = msgNodeid == null?"":msgNodeid;
		if(_s.length() > 255) {
			return false;
		}
		_s = msgCheckPosition == null?"":msgCheckPosition;
		if(_s.length() > 255) {
			return false;
		}
		_s = msgBody == null?"":msgBody;
		if(_s.length() > 1024) {
			return false;
		}
		return true;
	}
}
