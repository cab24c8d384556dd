package com.jallavik.dbaccess.util;

import com.jallavik.dbaccess.UntypedDAO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class CsvDBUploader {
    // each line becomes one row, its values mapped to the given field names by position
    public void upload(UntypedDAO dao, String[] fields, List<String> lines){
       List<Map<String,Object>> collect= lines.stream().map(line -> {
            String[] ss = line.split(",");
            Map<String,Object> m= new HashMap<>();
            for (int i = 0; i < Math.min(ss.length, fields.length); i++) {
                m.put(fields[i],ss[i]);
            }
            return m;
        }).collect(Collectors.toList());
        dao.batchInsert(collect);
    }
}
