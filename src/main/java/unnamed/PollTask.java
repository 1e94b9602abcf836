/*
 * A TimerTask that calls onLayout on its item each run, but skips runs while the item's owner
 * reports hasMore as true.
 */
package unnamed;

import java.util.TimerTask;

/**
 * 定时刷新任务
 */
final class PollTask extends TimerTask
{
    private LoadingListItem panel;
  
    PollTask(LoadingListItem p)
    {
        panel = p;
    }

    public final void run()
    {    
    	if (LoadingListItem.getOwner(panel).hasMore()){
            return;
        }
        panel.onLayout();
    }
}
