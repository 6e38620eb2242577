package unnamed;

/**
 * Saves the user config, then stops the midlet once the save returns.
 */
final class SaveAndExitTask
  implements Runnable
{
  private final PaperScreen context;

  SaveAndExitTask(PaperScreen screen)
  {
    this.context = screen;
  }

  public final void run() {
    this.context.canvas.storage.saveUser(this.context.canvas.screenConfig);
    this.context.canvas.midlet.stop();
  }
}
