/*
 * Keeps the client's copy of the "not afraid" lists that arrive as JSON, and draws them inside a
 * fixed TW×TH frame with an add field and a suggestion popup above it. handle parses each message
 * into three static lists shared by every panel instance, then refreshes suggestions on whichever
 * instance is registered in open, and can ask DeliriumListScreen to show a view. Each render
 * rebuilds the rows from the static lists, clamps the scroll, recomputes hover and, while the
 * field is active, refreshes suggestions. Clicks and keys edit per-instance input, and adds or
 * removals go out as dlAdd or dlDel JSON through DeliriumClient. The lists themselves change only
 * when the next dlList arrives.
 */
package daldelin.magic.client.delirium;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1068;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8685;
import org.lwjgl.glfw.GLFW;

/**
 * Список «Не боятся»: внутри рамки (TW×TH) список ников, строка «добавить» внизу.
 * Удалить из «твоего» списка — кнопка «×» на ховере, добавить — поиск с подсказкой
 * рядом стоящих.
 */
@Environment(EnvType.CLIENT)
final class DeliriumListPanel {

    /**
     * Frame size in panel pixels. Every coordinate in this class is relative to the frame's
     * top-left corner, and DeliriumListScreen scales the frame from these two values.
     */
    static final int TW = 140, TH = 205;

    /** Полоса шапки с заголовком, над списком. */
    static final int HEAD_TOP = 13, HEAD_BOT = 29;
    /**
     * LIST_TOP to LIST_BOT is the visible list viewport, 149 pixels tall. Rows that do not fit
     * inside it whole are skipped, not clipped.
     */
    private static final int LIST_TOP = 34, LIST_BOT = 183, SEARCH_H = 15;
    /**
     * ROW is the height of a player row and GROUP the height of a group header; content height is
     * the sum of these per row.
     */
    private static final int ROW = 12, GROUP = 11;
    static final int PAD_L = 5, PAD_R = 3;
    /**
     * The add field sits at FIELD_BOT - SEARCH_H - 3 = 184 and is 15 pixels tall, so it ends at
     * 199.
     */
    private static final int FIELD_BOT = 202;

    static final int COL_HEAD = 0xFFD4AA70;
    private static final int COL_NAME = 0xFFC0B49A, COL_NAME_IN = 0xFFA0C080,
            COL_DIM = 0xFF6B5B4B, COL_HOV = 0x552E2A20,
            COL_TIP_BG = 0xF00C0906, COL_TIP_BRD = 0xFF8A6A3A,
            COL_RED = 0xFFE0563C;

    /**
     * Usable row width: 140 - 5 - 3 = 132.
     */
    private static final int LW = TW - PAD_L - PAD_R;

    static final String TITLE = "НЕ БОЯТСЯ";

    /**
     * name is the nick used for matching and for add; label is what the suggestion popup shows;
     * dist of Integer.MAX_VALUE means no distance is known or shown.
     */
    @Environment(EnvType.CLIENT)
    private record Entry(UUID id, String name, String label, boolean kin, int dist) {}

    // group != null → заголовок, empty → заглушка пустого списка, иначе — ник игрока
    @Environment(EnvType.CLIENT)
    private record Row(String group, Entry e, boolean lycan, boolean empty, int y, int h) {}

    /**
     * Shared by all instances and replaced whole on each dlList, never mutated in place.
     */
    private static List<Entry> mine = List.of(), lycans = List.of(), online = List.of();

    /**
     * An error text stays visible for 3500 ms after errAt, and typing or backspace clears it
     * early.
     */
    private static String err = "";
    private static long errAt;
    /**
     * The instance whose suggestions follow list updates; the screen and the Oblik panel set it,
     * and they clear it on close only if it is still their own.
     */
    static DeliriumListPanel open;

    /**
     * A dlErr message only records the error and stops, so the list and open handling below do not
     * run for it.
     */
    static void handle(JsonObject o) {
        if (o.has("dlErr")) {
            err = o.get("dlErr").getAsString();
            errAt = System.currentTimeMillis();
            return;
        }
        if (o.get("dlList").isJsonObject()) {
            JsonObject l = o.getAsJsonObject("dlList");
            mine = entries(l, "mine");
            lycans = entries(l, "ly");
            online = entries(l, "on");
            // панель открыта — подсказка пересчитывается под новый список
            if (open != null) open.updateSugg();
        }
        // Handled after the list update, so a freshly opened view already shows the new data.
        if (o.has("open")) {
            err = "";
            DeliriumListScreen.show();
        }
    }

    /**
     * A missing or non-array key gives an empty list. Inside the try, an element without n or u,
     * or with a malformed UUID, is dropped; k defaults to false and d to Integer.MAX_VALUE.
     */
    private static List<Entry> entries(JsonObject l, String key) {
        List<Entry> out = new ArrayList<>();
        if (!l.has(key) || !l.get(key).isJsonArray()) return out;
        for (JsonElement el : l.getAsJsonArray(key)) {
            JsonObject e = el.getAsJsonObject();
            try {
                String n = e.get("n").getAsString();
                out.add(new Entry(UUID.fromString(e.get("u").getAsString()), n, n,
                        e.has("k") && e.get("k").getAsBoolean(),
                        e.has("d") ? e.get("d").getAsInt() : Integer.MAX_VALUE));
            } catch (RuntimeException ignored) {
                // кривой элемент — пропускаем
            }
        }
        return out;
    }

    /**
     * Builds a one-key object, for example {"dlAdd":"Steve"}, and sends it as a string.
     */
    private static void send(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        DeliriumClient.send(o.toString());
    }

    /**
     * y is the running content offset. Example: mine empty and two lycans gives header 0,
     * placeholder 11, header 23, rows 34 and 46, total 58. The second header is always present,
     * even when lycans is empty.
     */
    private List<Row> rows() {
        List<Row> r = new ArrayList<>();
        int y = 0;
        r.add(new Row("ТВОЙ СПИСОК", null, false, false, y, GROUP));
        y += GROUP;
        if (mine.isEmpty()) {
            r.add(new Row(null, null, false, true, y, ROW));
            y += ROW;
        }
        for (Entry e : mine) {
            r.add(new Row(null, e, false, false, y, ROW));
            y += ROW;
        }
        r.add(new Row("ЛИКАНЫ И КИНФОЛКИ", null, false, false, y, GROUP));
        y += GROUP;
        for (Entry e : lycans) {
            r.add(new Row(null, e, true, false, y, ROW));
            y += ROW;
        }
        return r;
    }

    /**
     * NEAR is the distance limit for the online fallback, SUGG_MAX caps the popup rows, and SUGG_W
     * is the popup width.
     */
    private static final int NEAR = 32, SUGG_MAX = 6, SUGG_W = 130;

    /** Рядом стоящие: из Облика, если он дал список, иначе — онлайн не дальше NEAR. */
    private static List<Entry> around() {
        // A null list selects the fallback: online entries with dist at most 32, nearest first.
        // Entries sent without d carry MAX_VALUE and drop out. Otherwise the given order is kept
        // and kin is false.
        List<OblikNearby.Near> near = OblikNearby.list();
        if (near == null) {
            return online.stream().filter(e -> e.dist <= NEAR)
                    .sorted(Comparator.comparingInt(Entry::dist)).toList();
        }
        List<Entry> out = new ArrayList<>(near.size());
        for (OblikNearby.Near p : near)
            out.add(new Entry(p.id(), p.nick(), p.name() != null && !p.name().isBlank()
                    ? p.name() : p.nick(), false, p.dist()));
        return out;
    }

    /**
     * scroll is in content pixels, hov indexes rows(), and suggHov indexes sugg, with -1 meaning
     * none.
     */
    private String input = "";
    private int scroll, hov = -1, suggHov = -1;
    private List<Entry> sugg = List.of();
    private boolean fieldActive;
    /**
     * Time of the last suggestion refresh, used by render to throttle refreshes to one every 300
     * ms.
     */
    private long suggAt;

    private void updateSugg() {
        // выбор держим по uuid: список перестраивается, и индекс может сесть на другого
        UUID kept = suggHov >= 0 && suggHov < sugg.size() ? sugg.get(suggHov).id : null;
        // пустое поле + клик = подсказка рядом стоящих, ещё не пользуясь поиском
        String q = input.toLowerCase(Locale.ROOT);
        // Anyone already in either list is never suggested.
        Set<UUID> taken = new HashSet<>();
        for (Entry e : mine) taken.add(e.id);
        for (Entry e : lycans) taken.add(e.id);
        List<Entry> out = new ArrayList<>();
        Set<UUID> seen = new HashSet<>();
        // рядом стоящие — при активном поле или когда в поле уже есть текст
        if (fieldActive || !q.isEmpty()) {
            for (Entry e : around()) {
                // The size cap is checked first; seen drops a repeated id so the same player
                // cannot appear twice.
                if (out.size() >= SUGG_MAX || taken.contains(e.id) || !seen.add(e.id)) continue;
                if (q.isEmpty()
                        || e.name.toLowerCase(Locale.ROOT).startsWith(q)
                        || e.label.toLowerCase(Locale.ROOT).startsWith(q)) out.add(e);
            }
        }
        // остальных — только по тому, что вы уже ввели
        if (!q.isEmpty()) online.stream()
                .filter(e -> !taken.contains(e.id) && !seen.contains(e.id)
                        && e.name.toLowerCase(Locale.ROOT).startsWith(q))
                .sorted(Comparator.comparing(Entry::name, String.CASE_INSENSITIVE_ORDER))
                .limit(Math.max(0, SUGG_MAX - out.size()))
                // у остальных дистанцию не показываем
                .forEach(e -> out.add(new Entry(e.id, e.name, e.name, false, Integer.MAX_VALUE)));
        // sugg is replaced as a new list, so render and hover never see it half-built.
        sugg = out;
        suggAt = System.currentTimeMillis();
        // с поиском сразу выделяем первую подсказку;
        // а выбор, который был под курсором, сохраняем, если запись всё ещё тут
        suggHov = !q.isEmpty() && !sugg.isEmpty() ? 0 : -1;
        // The kept uuid overrides the default choice even when the query is empty.
        if (kept != null)
            for (int i = 0; i < sugg.size(); i++) if (sugg.get(i).id.equals(kept)) suggHov = i;
    }

    /** Поле активно и пусто, а подсказать некого — показываем «рядом никого». */
    private boolean nobodyNear() { return fieldActive && input.isEmpty() && sugg.isEmpty(); }

    /** Рисует список, поле добавления и подсказку; (x, y) — левый верхний угол рамки. */
    void render(class_332 ctx, int x, int y, int mx, int my) {
        class_327 tr = class_310.method_1551().field_1772;
        List<Row> rows = rows();
        // Total content height is the bottom of the last row; rows() always returns the two
        // headers, so the list is never empty here.
        int total = rows.isEmpty() ? 0 : rows.get(rows.size() - 1).y + rows.get(rows.size() - 1).h;
        int view = LIST_BOT - LIST_TOP;
        // Clamps to [0, total - view], which corrects any overshoot left by mouseScrolled.
        // Example: total 200 and view 149 allow at most 51.
        scroll = Math.max(0, Math.min(scroll, Math.max(0, total - view)));
        // Hover is computed before drawing so the highlight matches this frame's mouse.
        hover(rows, mx, my);

        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            int ry = LIST_TOP + r.y - scroll;
            // Partly visible rows are skipped whole, so only complete rows appear.
            if (ry < LIST_TOP || ry + r.h > LIST_BOT) continue;
            int yy = y + ry;
            if (r.group != null) {
                ctx.method_51433(tr, r.group, x + PAD_L + 2, yy + 2, COL_DIM, false);
                // A thin divider runs from just after the header text to the right edge of the row
                // area.
                ctx.method_25294(x + PAD_L + tr.method_1727(r.group) + 5, yy + 5, x + PAD_L + LW - 3, yy + 6,
                        0x596B5B4B);
                continue;
            }
            if (r.empty) {
                ctx.method_51433(tr, "пусто - впиши ник ниже", x + PAD_L + 3, yy + 2, COL_DIM, false);
                continue;
            }
            // Lycan rows cannot be removed, so they get no hover highlight.
            if (hov == i && !r.lycan) ctx.method_25294(x + PAD_L, yy, x + PAD_L + LW, yy + r.h, COL_HOV);
            class_7532.method_52722(ctx, skin(r.e.id), x + PAD_L + 2, yy + 2, 8);
            // Lycan rows show a kin or lycan tag; your own rows show × only while hovered.
            String label = r.lycan ? (r.e.kin ? "кинфолк" : "ликан") : hov == i ? "×" : "";
            int labelW = label.isEmpty() ? 0 : tr.method_1727(label);
            // The name is trimmed to what is left after the 13-pixel avatar column, the label and
            // a 6-pixel gap.
            String show = tr.method_27523(r.e.name, LW - 13 - labelW - 6);
            ctx.method_51433(tr, show, x + PAD_L + 13, yy + 2,
                    r.lycan ? COL_NAME_IN : COL_NAME, false);
            if (!label.isEmpty())
                ctx.method_51433(tr, label, x + PAD_L + LW - labelW - 4, yy + 2,
                        r.lycan ? COL_DIM : COL_RED, false);
        }
        if (total > view) {
            // Thumb height is view²/total with a minimum of 10. Example: total 300 gives
            // 149*149/300 = 74.
            int bx = x + TW - PAD_R - 3, th = Math.max(10, view * view / total);
            // Thumb position scales with scroll; with total 300 and scroll at its maximum of 151,
            // by = 34 + 75 = 109, so the thumb ends at 183.
            int by = LIST_TOP + (view - th) * scroll / (total - view);
            ctx.method_25294(bx, y + LIST_TOP, bx + 2, y + LIST_BOT, 0x80533B2A);
            ctx.method_25294(bx, y + by, bx + 2, y + by + th, COL_TIP_BRD);
        }

        // поле добавления — внутри рамки, под списком
        int sy = y + FIELD_BOT - SEARCH_H - 3;
        ctx.method_25294(x + PAD_L - 1, sy, x + TW - PAD_R, sy + SEARCH_H, 0x4D000000);
        ctx.method_25294(x + PAD_L - 1, sy + SEARCH_H - 1, x + TW - PAD_R, sy + SEARCH_H, 0x998A6A3A);
        if (input.isEmpty())
            ctx.method_51433(tr, "добавить…", x + PAD_L + 3, sy + 4, COL_DIM, false);
        else ctx.method_51433(tr, input, x + PAD_L + 3, sy + 4, COL_NAME, false);
        // The cursor blinks, on for 500 ms and then off for 500 ms.
        if (System.currentTimeMillis() / 500 % 2 == 0)
            ctx.method_51433(tr, "_", x + PAD_L + 3 + tr.method_1727(input) + (input.isEmpty() ? 0 : 1),
                    sy + 4, COL_NAME, false);

        // ошибка — одной строкой над полем, выцветает сама
        if (!err.isEmpty() && System.currentTimeMillis() - errAt < 3500)
            ctx.method_51433(tr, err, x + PAD_L + 3, sy - 10, COL_RED, false);

        // While the field is active, suggestions refresh every 300 ms, so nearby players and
        // distances stay current.
        if (fieldActive && System.currentTimeMillis() - suggAt > 300) updateSugg();

        // подсказка — над полем; если поле активно и пусто, а рядом никого — так и пишем
        boolean nobody = nobodyNear();
        if (!sugg.isEmpty() || nobody) {
            // At least one line of height is kept, so the "nobody nearby" message has room.
            int n = Math.max(1, sugg.size());
            int h = n * 11 + 4, sx = x + PAD_L + 1, ty = sy - h - 2,
                    w = SUGG_W;
            ctx.method_25294(sx - 1, ty - 1, sx + w + 1, ty + h + 1, COL_TIP_BRD);
            ctx.method_25294(sx, ty, sx + w, ty + h, COL_TIP_BG);
            if (nobody)
                ctx.method_51433(tr, "рядом никого", sx + 4, ty + 3, COL_DIM, false);
            for (int i = 0; i < sugg.size(); i++) {
                Entry e = sugg.get(i);
                int ry = ty + 3 + i * 11;
                if (i == suggHov)
                    ctx.method_25294(sx, ry - 1, sx + w, ry + 10, COL_HOV);
                // MAX_VALUE marks entries whose distance is not shown.
                String dist = e.dist == Integer.MAX_VALUE ? "" : e.dist + " м";
                int dw = dist.isEmpty() ? 0 : tr.method_1727(dist);
                class_7532.method_52722(ctx, skin(e.id), sx + 2, ry, 8);
                ctx.method_51433(tr,
                        tr.method_27523(e.label, w - 13 - dw - 6),
                        sx + 13, ry, COL_NAME, false);
                if (dw > 0)
                    ctx.method_51433(tr, dist, sx + w - dw - 3, ry, COL_DIM, false);
            }
        }
    }

    /**
     * Uses the same geometry as render with the frame at 0,0, so mx and my must be frame-relative.
     * A hit on the popup sets suggHov and skips list hover; outside the popup, suggHov keeps its
     * last value.
     */
    private void hover(List<Row> rows, int mx, int my) {
        hov = -1;
        // список подсказки стоит над полем и перебивает список под ним
        if (!sugg.isEmpty()) {
            int sy = FIELD_BOT - SEARCH_H - 3, h = sugg.size() * 11 + 4, top = sy - h - 2;
            // floorDiv keeps points above the first row negative instead of rounding to 0. The
            // band for row i starts at top + 2 + 11i, which is where render draws its highlight.
            int i = Math.floorDiv(my - top - 2, 11);
            if (mx > PAD_L && mx < PAD_L + LW - 1 && my >= top && i >= 0 && i < sugg.size()) {
                suggHov = i;
                return;
            }
        }
        if (my < LIST_TOP || my > LIST_BOT || mx < PAD_L || mx > PAD_L + LW) return;
        // Converts the mouse position to content coordinates by adding scroll.
        int yy = my - LIST_TOP + scroll;
        for (int i = 0; i < rows.size(); i++) {
            Row r = rows.get(i);
            if (r.group == null && !r.empty && yy >= r.y && yy < r.y + r.h) hov = i;
        }
    }

    /**
     * Takes the skin from the player-list lookup when it returns an entry, and otherwise the
     * default skin derived from the UUID.
     */
    private static class_8685 skin(UUID id) {
        class_310 mc = class_310.method_1551();
        class_640 pi = mc.method_1562() == null ? null : mc.method_1562().method_2871(id);
        return pi != null ? pi.method_52810() : class_1068.method_4648(id);
    }

    /**
     * Checks run in order: already yours, already a lycan or kinfolk, then the nick pattern. Both
     * list checks ignore case. On success only a request is sent; the list changes when the server
     * replies.
     */
    private void add(String nick) {
        String n = nick.trim();
        if (n.isEmpty()) return;
        for (Entry e : mine)
            if (e.name.equalsIgnoreCase(n)) {
                error("уже в списке");
                return;
            }
        for (Entry e : lycans)
            if (e.name.equalsIgnoreCase(n)) {
                error("уже не боится");
                return;
            }
        // 3 to 16 ASCII letters, digits or underscores, the same set that charTyped accepts.
        if (!n.matches("[A-Za-z0-9_]{3,16}")) {
            error("нет такого ника");
            return;
        }
        send("dlAdd", n);
        input = "";
        scroll = 0;
        updateSugg();
    }

    private static void error(String text) {
        err = text;
        errAt = System.currentTimeMillis();
    }

    // ---- ввод. Координаты — относительно левого верхнего угла рамки ----

    boolean mouseClicked(int mx, int my, int button) {
        // Non-left buttons are consumed without any action.
        if (button != 0) return true;
        // строки подсказки стоят над полем — и тоже кликабельны
        int sy = FIELD_BOT - SEARCH_H - 3;
        // The click uses suggHov as set by the last render's hover, not a fresh hit test of my.
        if (!sugg.isEmpty() && suggHov >= 0) {
            int h = sugg.size() * 11 + 4, top = sy - h - 2;
            if (my > top && my < sy && mx < PAD_L + LW - 1) {
                add(sugg.get(suggHov).name);
                return true;
            }
        }
        // Clicking the field activates it, which makes the popup show nearby players even with
        // empty input.
        if (my >= sy && my < sy + SEARCH_H && mx >= PAD_L - 1 && mx < PAD_L + LW) {
            fieldActive = true;
            updateSugg();
            return true;
        }
        // A click anywhere else deactivates the field, then goes on to check for a row removal.
        if (fieldActive) {
            fieldActive = false;
            updateSugg();
        }
        // Hover is re-run at the click point, because hov from the last render may be stale.
        List<Row> rows = rows();
        hover(rows, mx, my);
        if (hov >= 0) {
            Row r = rows.get(hov);
            if (!r.lycan && r.e != null) {
                // Removal is requested by UUID, not by nick.
                send("dlDel", r.e.id.toString());
                hov = -1;
            }
        }
        return true;
    }

    void mouseScrolled(double amount) {
        // Negative amount, the wheel moved down, scrolls down one row; render clamps the result.
        scroll += amount < 0 ? ROW : amount > 0 ? -ROW : 0;
    }

    /**
     * Every key is reported as handled. Enter adds the highlighted suggestion if there is one, and
     * the typed text otherwise.
     */
    boolean keyPressed(int keyCode) {
        switch (keyCode) {
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (!input.isEmpty()) input = input.substring(0, input.length() - 1);
                err = "";
                updateSugg();
            }
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER ->
                    add(suggHov >= 0 && suggHov < sugg.size()
                            ? sugg.get(suggHov).name // курсор на подсказке — даже если в поле уже есть текст
                            : input);
            // The first Down only activates the field; later presses cycle forward and wrap.
            case GLFW.GLFW_KEY_DOWN -> {
                if (!fieldActive) {
                    fieldActive = true;
                    updateSugg();
                } else if (!sugg.isEmpty()) suggHov = (suggHov + 1) % sugg.size();
            }
            case GLFW.GLFW_KEY_UP -> {
                // From -1 or 0, Up wraps to the last suggestion.
                if (!sugg.isEmpty()) suggHov = suggHov <= 0 ? sugg.size() - 1 : suggHov - 1;
            }
            default -> {
            }
        }
        return true;
    }

    /**
     * Characters outside the nick set, or past 16, are consumed but ignored.
     */
    boolean charTyped(char chr) {
        if (((chr >= 'a' && chr <= 'z') || (chr >= 'A' && chr <= 'Z') || (chr >= '0' && chr <= '9') || chr == '_')
                && input.length() < 16) {
            input += chr;
            err = "";
            fieldActive = true;
            updateSugg();
        }
        return true;
    }
}
