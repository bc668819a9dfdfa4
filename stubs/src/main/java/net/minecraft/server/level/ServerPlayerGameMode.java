// Stand-in for the host, not the host: ServerPlayerGameMode (game type; right-click use of items, blocks).
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType mode = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) { this.player = player; }

    public GameType m_9290_() { return mode; }

    /**
     * Minecraft sets more ability flags than these two when the game type changes, and sends them
     * to the client.
     */
    public boolean m_143473_(GameType mode) {
        if (this.mode == mode) return false;
        this.mode = mode;
        Abilities a = player.m_150110_();
        boolean creative = mode == GameType.CREATIVE;
        a.f_35937_ = creative;
        a.f_35934_ = creative || mode == GameType.SPECTATOR;
        return true;
    }

    /** Right-click in the air with the stack in the hand. */
    public InteractionResult m_6261_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // No item cooldown check and no Forge RightClickItem event come before the item's use
        // here, unlike Minecraft with Forge.
        if (mode == GameType.SPECTATOR || stack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> r = stack.m_41682_(level, player, hand);
        ItemStack out = r.m_19095_();
        player.m_21008_(hand, out.m_41619_() ? ItemStack.f_41583_ : out);
        return r.m_19089_();
    }

    /** Right-click on a block: the block's use first (unless sneaking with an item), then the item's useOn. */
    public InteractionResult m_7179_(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        if (mode == GameType.SPECTATOR) return InteractionResult.PASS;
        boolean skipBlock = player.m_6144_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
        if (!skipBlock) {
            InteractionResult r = level.m_8055_(hit.m_82425_()).m_60664_(level, player, hand, hit);
            if (r.m_19077_()) return r;
        }
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResult r = stack.m_41661_(new UseOnContext(player, hand, hit));
        if (stack.m_41619_()) player.m_21008_(hand, ItemStack.f_41583_);
        return r;
    }
}
