/*
 * Bootstraps the bindingvows mod. The constructor hooks an empty common-setup handler onto the mod
 * bus and registers the party, self and technique vow handlers on the Forge game bus. It also adds
 * a listener that installs the /makevow and /selfvow command trees whenever commands are
 * registered.
 */
package com.lanvafen;

import com.lanvafen.command.MakeVowCommand;
import com.lanvafen.command.SelfVowCommand;
import com.lanvafen.event.PartyVowEnforcer;
import com.lanvafen.event.SelfVowTicker;
import com.lanvafen.event.TechniqueVowTicker;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@Mod("bindingvows")
public class BindingVowsAddon {

    public BindingVowsAddon() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        modBus.addListener(this::commonSetup);

        // Forge (game) events - register instances directly
        MinecraftForge.EVENT_BUS.register(new PartyVowEnforcer());
        MinecraftForge.EVENT_BUS.register(new SelfVowTicker());
        MinecraftForge.EVENT_BUS.register(new TechniqueVowTicker());

        // Commands go through the game bus's RegisterCommandsEvent because the dispatcher is only
        // handed out by that event. Each time it fires, both trees are registered again on the new
        // dispatcher.
        MinecraftForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
    }

    private void registerCommands(RegisterCommandsEvent event) {
        MakeVowCommand.register(event.getDispatcher());
        SelfVowCommand.register(event.getDispatcher());
    }
}
