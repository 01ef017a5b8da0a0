package unnamed;

import android.content.Context;

public final class CrashHandler implements Thread.UncaughtExceptionHandler{
	private Context context;
	
	public CrashHandler(Context context){
		this.context = context;
	}
	
	/**
	 * Joins the message and every stack frame into one string for EventTracker.reportCrash. It
	 * then sleeps one second before System.exit ends the process with status 0.
	 */
	public final void uncaughtException(Thread thread, Throwable throwable) {
      throwable.printStackTrace();
      StringBuffer buffer = new StringBuffer();
      buffer.append(throwable.getMessage());
      StackTraceElement[] stackArray = throwable.getStackTrace();
      for (int i = 0; i < stackArray.length; i++){
          StackTraceElement element = stackArray[i];
          buffer.append(element.toString());
      }
      String exMessage = throwable.toString() + buffer.toString();
      EventTracker.reportCrash(context, exMessage);
      try {
          Thread.sleep(1000);
      } catch (InterruptedException e) {}
      System.exit(0);
  }
}
