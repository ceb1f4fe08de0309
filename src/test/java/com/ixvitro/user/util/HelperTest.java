/*
 * Loads only DirFileUtil, CloseUtil and MathUtil into a small Spring context, while DateTimeUtil
 * is built directly. The file helpers are checked in the temp directory that JUnit creates and
 * deletes for each test.
 */
package com.ixvitro.user.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.StringWriter;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Job 9: the helper beans.
 */
@SpringBootTest(classes = {DirFileUtil.class, CloseUtil.class, MathUtil.class})
class HelperTest {

    @Autowired
    private DirFileUtil dfu;
    @Autowired
    private CloseUtil cu;
    @Autowired
    private MathUtil mu;

    @TempDir
    Path tmp;

    @Test
    void textFilesAndCopies() {
        String a = tmp.resolve("a.txt").toString();
        // Reading a file that doesn't exist returns null rather than throwing.
        assertThat(dfu.readTextFileByUTF8(a)).isNull();
        dfu.createTextFileByUTF8(a, "很长的一行\nsecond\n");
        // The second write replaces the first, with nothing of the longer text left over, and
        // reading drops the final newline.
        dfu.createTextFileByUTF8(a, "呼号\nsecond\n");
        assertThat(dfu.readTextFileByUTF8(a)).isEqualTo("呼号\nsecond");

        File dir = tmp.resolve("d/e").toFile();
        // mkdirs says in its returned string whether it created the directory, and the second call
        // finds it already there.
        assertThat(dfu.mkdirs(dir.getPath(), "d")).endsWith("不存在，新建");
        assertThat(dfu.mkdirs(dir.getPath(), "d")).endsWith("存在，无须新建");
        dfu.copyFileUsingFileChannels(a, new File(dir, "b.txt").getPath());
        dfu.copyFile(new File(a), new File(tmp.toFile(), "d/c.txt"));
        // dirCopy copies recursively, including the nested e/b.txt.
        dfu.dirCopy(tmp.resolve("d").toFile(), tmp.resolve("copy").toFile());
        // A missing source still creates the target, left empty; a null list() would fail isEmpty.
        dfu.dirCopy(tmp.resolve("none").toFile(), tmp.resolve("copy2").toFile());
        assertThat(tmp.resolve("copy2").toFile().list()).isEmpty();
        assertThat(dfu.readTextFileByUTF8(tmp.resolve("copy/e/b.txt").toString())).isEqualTo("呼号\nsecond");
        assertThat(dfu.readTextFileByUTF8(tmp.resolve("copy/c.txt").toString())).isEqualTo("呼号\nsecond");
        // a.txt already exists, so the new name gets the index (1).
        assertThat(dfu.creatIndexFileClass(tmp.toString(), "a", "txt").getName()).isEqualTo("a(1).txt");
        // The text after the last dot, or the whole name when there is no dot.
        assertThat(dfu.getFileType("a.tar.gz")).isEqualTo("gz");
        assertThat(dfu.getFileType("README")).isEqualTo("README");
    }

    @Test
    void deletesAndBytes() throws Exception {
        File f = tmp.resolve("d/e/f.bin").toFile();
        f.getParentFile().mkdirs();
        dfu.saveFileByBytes(new byte[] {1, 2, 3}, f);
        assertThat(dfu.readFileByBytes(f.getPath())).containsExactly(1, 2, 3);
        // Reading a directory as bytes throws FileNotFoundException.
        assertThatThrownBy(() -> dfu.readFileByBytes(f.getParent())).isInstanceOf(FileNotFoundException.class);

        // cleanDirectory empties the directory but keeps it.
        dfu.cleanDirectory(tmp.resolve("d/e").toFile());
        assertThat(tmp.resolve("d/e").toFile().list()).isEmpty();
        dfu.saveFileByBytes(new byte[] {1}, f);
        List<DirFileUtil.FileDelLog> logs = new ArrayList<>();
        dfu.delAll(tmp.resolve("d").toFile(), logs);
        // delAll logs depth-first, each directory's contents before the directory itself, up to
        // the root it was given.
        assertThat(logs).extracting(l -> l.getFile().getName()).containsExactly("f.bin", "e", "d");
        assertThat(logs).allMatch(DirFileUtil.FileDelLog::isSuccess);
        dfu.saveFileByBytes(new byte[] {1}, tmp.resolve("g").toFile());
        dfu.deleteFiles(tmp.resolve("g").toString());
        // tmp is empty, because delAll removed d and deleteFiles removed g.
        assertThat(tmp.toFile().list()).isEmpty();
    }

    @Test
    void dateTimes() {
        DateTimeUtil dtu = new DateTimeUtil();
        LocalDateTime t = LocalDateTime.of(2026, 3, 1, 2, 30, 15);
        // Before 06:00 the day still counts as the previous one, so 02:30 on the first of a month
        // maps to 06:00 on the last day of the month before.
        assertThat(dtu.firstTimeOfDay(t, 6)).isEqualTo(LocalDateTime.of(2026, 2, 28, 6, 0));
        assertThat(dtu.firstTimeOfDay(t.withHour(7), 6)).isEqualTo(LocalDateTime.of(2026, 3, 1, 6, 0));
        // The month start follows that shifted day, so it falls on the first of the previous month
        // at 06:00.
        assertThat(dtu.firstTimeOfMonth(t, 6)).isEqualTo(LocalDateTime.of(2026, 2, 1, 6, 0));
        assertThat(dtu.firstTimeOfYear(t, 6)).isEqualTo(LocalDateTime.of(2026, 1, 1, 6, 0));
        // The same holds for years: 05:00 on the first day of a year belongs to the year before.
        assertThat(dtu.firstTimeOfYear(LocalDateTime.of(2026, 1, 1, 5, 0), 6))
            .isEqualTo(LocalDateTime.of(2025, 1, 1, 6, 0));
        // Truncates to the whole hour.
        assertThat(dtu.getSharpLocalDateTime(t)).isEqualTo(LocalDateTime.of(2026, 3, 1, 2, 0));
        // With ":00" as the first argument, a minute-precision string yields the time with seconds
        // set to zero.
        assertThat(dtu.parseDateTime(":00", "2026-03-01 02:30")).containsExactly(t.withSecond(0));
        // With a null first argument and strings in two formats, the result is null.
        assertThat(dtu.parseDateTime(null, "2026-03-01 02:30:15", "2026-03-01 02:30")).isNull();
    }

    @Test
    void mathAndClose() {
        // null counts as absent, so the sum is null only when both arguments are null.
        assertThat(mu.sumWithNull(null, null)).isNull();
        assertThat(mu.sumWithNull(null, 2.0)).isEqualTo(2.0);
        assertThat(mu.sumWithNull(1.5, 2.0)).isEqualTo(3.5);
        // 1.25 is exact in binary and rounds half up to 1.3.
        assertThat(mu.rounding1(1.25)).isEqualTo(1.3);
        // The double nearest 2.675 lies just below it, so the result is 2.67, not 2.68.
        assertThat(mu.rounding2(2.675)).isEqualTo(2.67);

        List<String> calls = new ArrayList<>();
        // A null argument must not throw.
        cu.close(null);
        cu.close(new StringWriter() {
            @Override
            public void flush() {
                calls.add("flush");
            }

            @Override
            public void close() {
                calls.add("close");
            }
        });
        // close flushes first, then closes.
        assertThat(calls).containsExactly("flush", "close");
    }
}
