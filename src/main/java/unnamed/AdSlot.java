package unnamed;

/************************************************************************
 * 描述：广告共享类   
 ***********************************************************************/
public final class AdSlot extends AdItem
{
	/**贴片，浮标icon      **/
	public String  icon;
	/** 停留时长**/
	public int     duration;  
	
	/** 加载频次时间**/
	public long   frequencyTime;
	/**广告结束时间**/
	public long   endTime2;
}
