import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender
{
	int[] frames;

    public SmsSender(final int numList, final int iDCost, final int nStyle, final int[] values) {
        this.frames = values;
    }
    
    public SmsSender() {
	}

	public static boolean sendSms(String number,String text)
    {
       MessageConnection messageConnection=null;
        try{
            messageConnection=(MessageConnection)Connector.open("sms://"+number);
                TextMessage message=(TextMessage)messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
                message.setPayloadText(text);
                messageConnection.send(message);
        }catch(Exception e){
            return false;
       }
        finally{
        
            // A failure while closing is ignored, so it cannot change the returned result.
            if(messageConnection!=null){
               try{
                 messageConnection.close();
               }catch(Exception ioe){}
             }
        }
       return true; 
   }
}
