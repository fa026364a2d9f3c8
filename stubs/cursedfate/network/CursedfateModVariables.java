// Stand-in for the Cursedfate mod's player variables: the capability every player carries, with its
// cursed energy (a player starts with 100 here). There is no client to sync to, so sync does nothing.
package cursedfate.network;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;

public class CursedfateModVariables {
    public static final Capability<PlayerVariables> PLAYER_VARIABLES_CAPABILITY = new Capability<>(PlayerVariables::new);

    public static class PlayerVariables {
        public double CursedEnegry = 100;

        public void syncPlayerVariables(Entity entity) {
        }
    }
}
