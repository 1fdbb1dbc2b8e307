/*
 * Event that CollectManager posts after a saved item of this type changes.
 */
package cn.sylatec.happycase.model;

public class UpdateCollectEvent {
    public int type;

    public UpdateCollectEvent(int type) {
        this.type = type;
    }
}
