// Stand-in for a continuation of the Play services Tasks library.
package tasks;

import support.AppUtils;

public class TaskContinuation {
    public TaskImpl resultTask;
    public AppUtils handler;
}
