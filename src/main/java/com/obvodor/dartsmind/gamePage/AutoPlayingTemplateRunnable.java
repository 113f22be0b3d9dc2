/*
 * Packages an AutoPlayingTemplate with a case number so one Runnable type can stand for either of
 * two template tasks. run() calls the chosen static method with the stored template.
 */
package com.obvodor.dartsmind.gamePage;

public final class AutoPlayingTemplateRunnable implements Runnable {
    // Selects which AutoPlayingTemplate task run() forwards to
    public final int caseIndex;
    public final AutoPlayingTemplate template;

    public AutoPlayingTemplateRunnable(AutoPlayingTemplate autoPlayingTemplate, int i) {
        this.caseIndex = i;
        this.template = autoPlayingTemplate;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.caseIndex;
        AutoPlayingTemplate autoPlayingTemplate = this.template;
        switch (i) {
            case 0:
                AutoPlayingTemplate.runFirstTask(autoPlayingTemplate);
                return;
            // Any value other than 0, including negatives, runs the second task.
            default:
                AutoPlayingTemplate.runSecondTask(autoPlayingTemplate);
                return;
        }
    }
}
