// Stand-in for the Cursedfate mod's effect registry: the three effects this add-on reads.
package cursedfate.init;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.RegistryObject;

public class CursedfateModMobEffects {
    public static final RegistryObject<MobEffect> ABILITY_DISABLE = new RegistryObject<>(new MobEffect("ability_disable"));
    public static final RegistryObject<MobEffect> ABILITY_DAMAGE_INCREASE = new RegistryObject<>(new MobEffect("ability_damage_increase"));
    public static final RegistryObject<MobEffect> DOMAIN_EXPANSION_OWN_DOMAIN = new RegistryObject<>(new MobEffect("domain_expansion_own_domain"));
}
