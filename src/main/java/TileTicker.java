/*
 * Advances a PuzzleCanvas's counters on each timer run, but only while its screen field is 12.
 * speedTicks acts as a divider that restarts every eight runs: idleTicks steps on runs three to
 * eight, and bonus timers on runs five to eight.
 */
import java.util.TimerTask;

// Tick-based state manager
// Advances the canvas counters while screen 12 is active

final class TileTicker extends TimerTask {

   private final PuzzleCanvas canvas;

   TileTicker(PuzzleCanvas c) {
      this.canvas = c;
   }

   public final void run() {
      if(canvas.screen == 12) {
         if(canvas.movingUp || canvas.movingDown || canvas.movingRight || canvas.movingLeft) canvas.moveQueued = canvas.moveQueued + 1;
         canvas.speedTicks = canvas.speedTicks + 1;
         canvas.tick = canvas.tick + 1;
         if(canvas.speedTicks > 2) canvas.idleTicks = canvas.idleTicks + 1;
         if(canvas.speedTicks > 4) {
            if(canvas.bonusVisible1) canvas.bonusTimer1 = canvas.bonusTimer1 + 1;
            if(canvas.bonusVisible2) canvas.bonusTimer2 = canvas.bonusTimer2 + 1;
         }

         if(canvas.onTargets) canvas.winDelay = canvas.winDelay + 1;
         // speedTicks reaches 8 on the eighth run, so these fields change once per eight runs, and
         // timeLeft drops by one each time.
         if(canvas.speedTicks > 7) {
            canvas.coinFrameTimer = canvas.coinFrameTimer + 1;
            canvas.goalFrameTimer = canvas.goalFrameTimer + 1;
            canvas.keyFrameTimer = canvas.keyFrameTimer + 1;
            canvas.blockFrameTimer = canvas.blockFrameTimer + 1;
            canvas.pushFrameTimer = canvas.pushFrameTimer + 1;
            if(canvas.popUp1Shown) canvas.popUpTimer1 = canvas.popUpTimer1 + 1;
            if(canvas.popUp2Shown) canvas.popUpTimer2 = canvas.popUpTimer2 + 1;
            if(canvas.timeoutFlag) canvas.reloadTimer = canvas.reloadTimer + 1;
            if(canvas.timerActive) canvas.timeLeft = canvas.timeLeft - 1;
            canvas.speedTicks = 0;
         }

         // tick is never reset here, so from its fifth run on, waitFrames counts every run while
         // finished is set.
         if(canvas.tick > 4 && canvas.finished) canvas.waitFrames = canvas.waitFrames + 1;
      }

   }
}
