-- TableManager.takeSequenceValue 使用的序列表和存储过程（MySQL/MariaDB）
-- 加载：mariadb -uroot test < mysql-sequence.sql

-- 序列表：序列所属的表、序列名、下一个值
CREATE TABLE IF NOT EXISTS ipu_sequence (
    table_name VARCHAR(64) NOT NULL COMMENT '序列所属的表',
    sequence_name VARCHAR(64) NOT NULL COMMENT '序列名，如SEQ_USER_ID',
    next_value BIGINT NOT NULL DEFAULT 1 COMMENT '下一个值',
    PRIMARY KEY (table_name, sequence_name)
);

DROP PROCEDURE IF EXISTS getSequenceValue;

DELIMITER //
-- 取表的全部序列：每个序列返回一行（序列名, 预留的num个值中的第一个），并把序列向后移num
-- p_record_num 返回的行数，p_result 0 成功，其他失败
CREATE PROCEDURE getSequenceValue(IN p_table_name VARCHAR(64), IN p_num INT,
                                  OUT p_record_num INT, OUT p_result INT)
BEGIN
    DECLARE EXIT HANDLER FOR SQLEXCEPTION
    BEGIN
        SET p_record_num = 0;
        SET p_result = 1;
    END;
    SET p_result = 1;
    SELECT COUNT(*) INTO p_record_num FROM ipu_sequence WHERE table_name = p_table_name FOR UPDATE;
    SELECT sequence_name, next_value FROM ipu_sequence WHERE table_name = p_table_name;
    UPDATE ipu_sequence SET next_value = next_value + p_num WHERE table_name = p_table_name;
    SET p_result = 0;
END //
DELIMITER ;
